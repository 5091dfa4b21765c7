<%@ page contentType="text/html; charset=UTF-8"
	import="com.renvarix.forms.IFormsRequest,com.renvarix.forms.IView,com.renvarix.forms.impl.FormsSession,com.renvarix.forms.gui.impl.HtmlRenderer"
%><%--
	The forms page: a FormsSession per HTTP session for WEB-INF/Forms.xlsx. A POST gives the
	submitted fields to the previous view; every request then asks the model for a new view and
	shows it as HTML. "?restart" compiles the workbook again.
--%><%
	request.setCharacterEncoding("UTF-8");
	FormsSession fs = (FormsSession) session.getAttribute("formsSession");
	if (fs == null) {
		fs = new FormsSession(application.getRealPath("/WEB-INF/Forms.xlsx"), null, null);
		session.setAttribute("formsSession", fs);
	}
	if (request.getParameter("restart") != null) {
		fs.restartModel(null);
		session.removeAttribute("formsView");
	}
	IFormsRequest fr = request::getParameter;
	IView view = (IView) session.getAttribute("formsView");
	String errors = "", html;
	try {
		if (view != null && "POST".equals(request.getMethod())) {
			errors = HtmlRenderer.acceptInput(view.getTopComponent(), fr);
		}
		view = fs.getApplicationModel().updateView(fr, fs, new Object[0]);
		session.setAttribute("formsView", view);
		html = HtmlRenderer.render(view.getTopComponent());
	} catch (Exception e) {
		session.removeAttribute("formsView");
		html = "<pre class=\"error\">" + HtmlRenderer.render(com.renvarix.forms.gui.impl.GUIComponent.makeComponent(
				new String[] { null, String.valueOf(e) })) + "</pre>";
	}
	if (!fs.controlsBodyOnly() && errors.length() == 0) {
		out.print(html);
		return;
	}
%><!DOCTYPE html>
<html>
<head><title>Forms</title></head>
<body>
<% if (errors.length() > 0) { %><pre class="error"><%= HtmlRenderer.escape(errors) %></pre><% } %>
<%= html %>
</body>
</html>

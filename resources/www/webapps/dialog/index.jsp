<%@ page contentType="text/html; charset=UTF-8"
	import="java.util.Vector,com.renvarix.forms.IFormsRequest,com.renvarix.forms.gui.impl.HtmlRenderer,com.renvarix.forms.gui.jsp.*"
%><%--
	The dialog page: a Dialog per HTTP session, built by the rules of WEB-INF/Dialog.xlsx.
	Submitted answers are stored by question id; questions hidden by their parents' answers are not
	shown. "?restart" builds the dialog again.
--%><%
	request.setCharacterEncoding("UTF-8");
	Dialog dialog = (Dialog) session.getAttribute("dialog");
	if (dialog == null || request.getParameter("restart") != null) {
		dialog = new Dialog(application.getRealPath("/WEB-INF/Dialog.xlsx"));
		session.setAttribute("dialog", dialog);
	}
	IFormsRequest fr = request::getParameter;
	dialog.acceptAnswers(fr);
%><!DOCTYPE html>
<html>
<head><title>Dialog</title></head>
<body>
<form method="post" action=".">
<%
	Vector pages = dialog.getPages();
	for (int i = 0; i < pages.size(); i++) {
		Page pg = (Page) pages.elementAt(i);
		if (pg.isHidden()) {
			continue;
		}
%><h2><%= HtmlRenderer.escape(pg.getName()) %></h2>
<%
		for (int j = 0; j < pg.getSections().size(); j++) {
			Section sec = (Section) pg.getSections().elementAt(j);
			if (sec.isHidden()) {
				continue;
			}
%><h3><%= HtmlRenderer.escape(sec.getName()) %></h3>
<table>
<%
			for (int k = 0; k < sec.getQuestions().size(); k++) {
				Question q = (Question) sec.getQuestions().elementAt(k);
				if (q.isHidden()) {
					continue;
				}
				String id = HtmlRenderer.escape(q.getId());
%><tr id="q-<%= id %>"><td><%= HtmlRenderer.escape(q.getName()) %></td><td><%
				if ("QuestionBoolean".equals(q.getType())) {
%><select name="<%= id %>"><option<%= q.isAnswerTrue() ? " selected" : "" %>>Yes</option><option<%= q.isAnswerTrue() ? "" : " selected" %>>No</option></select><%
				} else if ("QuestionChoice".equals(q.getType())) {
%><select name="<%= id %>"><%
					for (String c : q.getPossibleAnswers()) {
%><option<%= q.compare(c) ? " selected" : "" %>><%= HtmlRenderer.escape(c) %></option><%
					}
%></select><%
				} else {
%><input name="<%= id %>" value="<%= HtmlRenderer.escape(q.getAnswer()) %>"/><%
				}
%></td><td class="error"><%= HtmlRenderer.escape(dialog.validate(q)) %></td></tr>
<%
			}
%></table>
<%
		}
	}
	if (dialog.getErrors() > 0) {
%><p class="error">Errors: <%= dialog.getErrors() %></p>
<%
	}
%><input type="submit" value="Submit"/>
</form>
</body>
</html>

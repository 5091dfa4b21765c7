package com.renvarix.lang.xls;

import com.renvarix.lang.xls.binding.AXlsTableBinder;
import com.renvarix.lang.xls.binding.DataNodeBinder;
import com.renvarix.lang.xls.binding.DatatypeNodeBinder;
import com.renvarix.lang.xls.binding.DecisionTableNodeBinder;
import com.renvarix.lang.xls.binding.EnvironmentNodeBinder;
import com.renvarix.lang.xls.binding.MethodNodeBinder;
import com.renvarix.lang.xls.binding.ProxyDecisionTableNodeBinder;
import com.renvarix.lang.xls.binding.UnresolvedDependenciesBoundNode;
import com.renvarix.lang.xls.binding.VariableNodeBinder;
import com.renvarix.lang.xls.binding.XlsModuleOpenClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openl.OpenConfigurationException;
import org.openl.OpenL;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.impl.module.ModuleBindingContext;
import org.openl.syntax.ISyntaxNode;
import org.openl.syntax.SyntaxErrorException;
import org.openl.util.Log;

/**
 * Binds table nodes into a module, each through the binder registered for its node type:
 * Environment tables first (imports), then the datatypes (all added before their fields are
 * resolved), then preBind of every other table, addTo for all, finalizeBind for all. A failure
 * names the table.
 */
public class XlsBinder implements IXlsNodeTypes {

	/**
	 * Static, so every XlsBinder shares it; entries added through binderFactory apply to every
	 * later bind.
	 */
	private static final Map<String, AXlsTableBinder> binders = new HashMap<String, AXlsTableBinder>();

	static {
		binders.put(XlsLoader.XLS_ENVIRONMENT, new EnvironmentNodeBinder());
		binders.put(XLS_DATATYPE, new DatatypeNodeBinder());
		binders.put(XLS_DATA, new DataNodeBinder());
		binders.put(XLS_VARIABLE, new VariableNodeBinder());
		binders.put(XLS_METHOD, new MethodNodeBinder());
		binders.put(XLS_DT, new DecisionTableNodeBinder());
		binders.put(XLS_DT_PROXY, new ProxyDecisionTableNodeBinder());
		// Proxy and external decision tables use the same binder type.
		binders.put(XLS_DT_EXTERNAL, new ProxyDecisionTableNodeBinder());
	}

	/**
	 * Node type to binder; others may add their own (Layout).
	 */
	public static Map<String, AXlsTableBinder> binderFactory() {
		return binders;
	}

	/**
	 * A bound table and the node it came from.
	 */
	static class Bound {
		final ISyntaxNode node;

		IMemberBoundNode member;

		Bound(ISyntaxNode node, IMemberBoundNode member) {
			this.node = node;
			this.member = member;
		}
	}

	public XlsModuleOpenClass bind(XlsModuleOpenClass module, List<? extends ISyntaxNode> nodes, OpenL openl) {
		ModuleBindingContext cxt = new ModuleBindingContext(module);
		List<ISyntaxNode> types = new ArrayList<ISyntaxNode>();
		List<ISyntaxNode> others = new ArrayList<ISyntaxNode>();
		List<ISyntaxNode> env = new ArrayList<ISyntaxNode>();
		// Splits by type, keeping the workbook order within each group.
		for (ISyntaxNode node : nodes) {
			(XlsLoader.XLS_ENVIRONMENT.equals(node.getType()) ? env
					: XLS_DATATYPE.equals(node.getType()) ? types : others).add(node);
		}
		// Each group is added and finalized before the next is prebound, so datatypes can use
		// imports and other tables can use datatypes.
		complete(module, cxt, preBind(module, cxt, openl, env));
		complete(module, cxt, preBind(module, cxt, openl, types));
		complete(module, cxt, preBind(module, cxt, openl, others));
		return module;
	}

	List<Bound> preBind(XlsModuleOpenClass module, ModuleBindingContext cxt, OpenL openl,
			List<ISyntaxNode> nodes) {
		List<Bound> res = new ArrayList<Bound>();
		for (ISyntaxNode node : nodes) {
			AXlsTableBinder binder = binders.get(node.getType());
			// A table of unknown type is skipped with a warning, not an error.
			if (binder == null) {
				Log.warn("No binder for " + node.getType() + " table at " + uri(node));
				continue;
			}
			try {
				IMemberBoundNode member = binder.preBind(node, openl, cxt, module);
				// A binder may return null for a table that adds nothing; it is left out.
				if (member != null) {
					res.add(new Bound(node, member));
				}
			} catch (Exception e) {
				throw fail(node, e);
			}
		}
		return res;
	}

	/**
	 * addTo for all, then finalizeBind for all. A node whose addTo fails (e.g. its template is
	 * added later) waits as unresolved and is tried again while others succeed; finalizeBind runs
	 * in the order the nodes were added.
	 */
	void complete(XlsModuleOpenClass module, ModuleBindingContext cxt, List<Bound> nodes) {
		List<Bound> added = new ArrayList<Bound>();
		List<Bound> unresolved = new ArrayList<Bound>();
		RuntimeException lastError = null;
		Bound lastFailed = null;
		for (Bound b : nodes) {
			try {
				b.member.addTo(module);
				added.add(b);
			} catch (RuntimeException e) {
				// Wrapped to mark it unresolved; this first error is discarded, and only retry
				// errors are kept.
				b.member = new UnresolvedDependenciesBoundNode(b.member);
				unresolved.add(b);
			}
		}
		boolean progress = true;
		// Repeats while a pass resolves at least one node; a pass resolving none ends it, so a
		// dependency cycle fails instead of looping.
		while (!unresolved.isEmpty() && progress) {
			progress = false;
			// Iterates a copy because resolved nodes are removed from unresolved during the pass.
			for (Bound b : new ArrayList<Bound>(unresolved)) {
				try {
					IMemberBoundNode member = ((UnresolvedDependenciesBoundNode) b.member).getNode();
					member.addTo(module);
					b.member = member;
					unresolved.remove(b);
					added.add(b);
					progress = true;
				} catch (RuntimeException e) {
					lastError = e;
					lastFailed = b;
				}
			}
		}
		if (!unresolved.isEmpty()) {
			// The last pass failed on at least one node, so lastFailed is set; it reports the last
			// failure of that pass.
			throw fail(lastFailed.node, lastError);
		}
		// Runs only after every addTo has succeeded, in the order added, so retried nodes come
		// after the rest.
		for (Bound b : added) {
			try {
				b.member.finalizeBind(cxt);
			} catch (Exception e) {
				throw fail(b.node, e);
			}
		}
	}

	static String uri(ISyntaxNode node) {
		// Without a module, the node type is used as the location.
		return node.getModule() == null ? node.getType() : node.getModule().getUri(0);
	}

	/**
	 * Compile and configuration errors pass as they are; others become an
	 * OpenConfigurationException whose message starts with the table's uri unless it already names
	 * a cell of that sheet.
	 */
	static RuntimeException fail(ISyntaxNode node, Throwable e) {
		if (e instanceof SyntaxErrorException || e instanceof OpenConfigurationException) {
			return (RuntimeException) e;
		}
		String where = uri(node);
		int cell = where.indexOf("&cell=");
		// Without a message, toString gives at least the exception class.
		String msg = e.getMessage() == null ? e.toString() : e.getMessage();
		// Compares only the part before "&cell=": for a where of "X&cell=B3", any message
		// containing "X" is left unprefixed.
		if (!msg.contains(cell < 0 ? where : where.substring(0, cell))) {
			msg = where + ": " + msg;
		}
		return new OpenConfigurationException(msg, e);
	}
}

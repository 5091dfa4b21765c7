package com.renvarix.ruleengine;

import com.renvarix.datasource.DataSourceFactory;
import com.renvarix.forms.xls.XlsFormsOpenLBuilder;
import com.renvarix.lang.xls.XlsBinder;
import com.renvarix.lang.xls.XlsLoader;
import com.renvarix.lang.xls.XlsOpenLBuilder;
import com.renvarix.lang.xls.binding.XlsModuleOpenClass;
import com.renvarix.lang.xls.syntax.ExternalDTSyntaxNode;
import com.renvarix.table.external.IRuleTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openl.OpenL;
import org.openl.syntax.ISyntaxNode;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethod;
import org.openl.types.impl.ArrayOpenClass;
import org.openl.types.impl.DynamicObject;
import org.openl.types.java.JavaOpenClass;
import org.openl.util.Log;

/**
 * Loads and compiles a workbook (and the workbooks it includes) when constructed, and runs its
 * methods on one module instance that lives as long as the engine. The file name is a URL
 * (file:, http:, https:, db:) or a plain path.
 */
public class OpenRulesEngine {

	public static final String OPENRULES_MODE = "OPENRULES_MODE";

	public static final String OPENRULES_MODE_EXECUTE = "Execute";

	private final String xlsMainFileName;

	private final XlsModuleOpenClass module;

	private final Object moduleInstance;

	private String methodName;

	private String notFoundMethod;

	public OpenRulesEngine(String xlsMainFileName) {
		this(xlsMainFileName, new XlsOpenLBuilder(), null, null);
	}

	/**
	 * The forms engine: appClass is imported into the rules' code, the external rules become
	 * proxies of their templates, and Layout tables are known.
	 */
	public OpenRulesEngine(String xlsMainFileName, Class appClass, ExternalRules externalRules) {
		this(xlsMainFileName, new XlsFormsOpenLBuilder(), appClass, externalRules);
	}

	OpenRulesEngine(String xlsMainFileName, XlsOpenLBuilder builder, Class appClass, ExternalRules externalRules) {
		this.xlsMainFileName = xlsMainFileName;
		// The builder decides between plain workbooks and the forms variant.
		OpenL openl = builder.build(null);
		List<ISyntaxNode> nodes = new ArrayList<ISyntaxNode>(new XlsLoader(new DataSourceFactory()).load(xlsMainFileName));
		if (externalRules != null) {
			for (Object table : externalRules.getRuleTables()) {
				// Each external table gets an empty source whose uri is the main file plus
				// "#external:" and the table's name, so messages can name it.
				nodes.add(new ExternalDTSyntaxNode((IRuleTable) table, new StringSourceCodeModule("",
						xlsMainFileName + "#external:" + ((IRuleTable) table).getName())));
			}
		}
		module = new XlsModuleOpenClass(moduleName(xlsMainFileName));
		// The import is added before bind, so the code bound next can refer to appClass.
		if (appClass != null) {
			module.addImport(appClass.getName());
		}
		// Binding must finish before newInstance, because the instance gets only the fields that
		// exist at that point.
		new XlsBinder().bind(module, nodes, openl);
		moduleInstance = module.newInstance(null);
		Log.debug("Loaded " + xlsMainFileName);
	}

	static String moduleName(String fileName) {
		// This drops the folder at the last / or \ and everything from the first dot:
		// "c:\rules\Main.v2.xlsx" gives "Main". A name starting with a dot is kept whole.
		String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
		return name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
	}

	public String getXlsMainFileName() {
		return xlsMainFileName;
	}

	public Iterator<IOpenMethod> getMethodIterator() {
		return module.methods();
	}

	public Object run(String methodName) {
		return run(methodName, new Object[0]);
	}

	public Object run(String methodName, Object param) {
		return run(methodName, new Object[] { param });
	}

	/**
	 * Runs the module method of that name taking these arguments; a missing method throws and is
	 * remembered for getNotFoundMethod().
	 */
	public Object run(String methodName, Object[] params) {
		IOpenMethod method = findMethod(methodName, params);
		if (method == null) {
			// The name is recorded before throwing, so a caller that catches can still report it.
			notFoundMethod = methodName;
			throw new RuntimeException("Method not found: " + methodName + " with " + params.length
					+ " argument(s) in " + xlsMainFileName);
		}
		// Every run uses the same module instance, so field values carry over from one run to the
		// next.
		return method.invoke(moduleInstance, params, null);
	}

	/**
	 * Runs the method chosen by setMethod.
	 */
	public Object run(Object[] params) {
		if (methodName == null) {
			throw new IllegalStateException("No method set to run in " + xlsMainFileName);
		}
		return run(methodName, params);
	}

	/**
	 * The method of that name that the argument types convert to at the least cost; null when
	 * there is none.
	 */
	IOpenMethod findMethod(String name, Object[] params) {
		IOpenClass[] types = new IOpenClass[params.length];
		for (int i = 0; i < params.length; i++) {
			// Null values and empty datatype arrays are typed as NULL.
			types[i] = typeOf(params[i]);
		}
		return module.getMatchingMethod(name, types);
	}

	/**
	 * The type of a value: a datatype array by its first element (an empty one, like null, fits
	 * any array).
	 */
	static IOpenClass typeOf(Object v) {
		if (v instanceof DynamicObject[]) {
			Object[] a = (Object[]) v;
			// Only the first element decides the array's type.
			return a.length == 0 || a[0] == null ? JavaOpenClass.NULL : new ArrayOpenClass(typeOf(a[0]));
		}
		return v == null ? JavaOpenClass.NULL : v instanceof DynamicObject ? ((DynamicObject) v).getType()
				: JavaOpenClass.getOpenClass(v.getClass());
	}

	public void setMethod(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * Sets the method to run; throws when the module has no method of that name.
	 */
	public void checkAndSetRuleMethod(String methodName) {
		if (module.getMatchingMethod(methodName, null) == null) {
			notFoundMethod = methodName;
			throw new RuntimeException("Method not found: " + methodName + " in " + xlsMainFileName);
		}
		this.methodName = methodName;
	}

	public String getNotFoundMethod() {
		return notFoundMethod;
	}

	public void log(String text) {
		Log.info(text);
	}
}

package com.renvarix.dt;

import com.renvarix.data.String2DataConvertorFactory;
import com.renvarix.lang.xls.IXlsTableNames;
import com.renvarix.lang.xls.binding.DataNodeBinder;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;

import org.openl.OpenL;
import org.openl.OpenlTool;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.OpenLRuntimeException;
import org.openl.syntax.SyntaxErrorException;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;
import org.openl.types.IParameterDeclaration;
import org.openl.types.impl.CompositeMethod;
import org.openl.types.impl.MethodSignature;
import org.openl.types.impl.OpenMethodHeader;
import org.openl.types.java.JavaOpenClass;
import org.openl.vm.IRuntimeEnv;

/**
 * A condition or an action of a Rules table: its code runs with the table's parameters followed
 * by the row's own parameters, whose values are the rule's cells.
 */
public class DecisionRow implements IDecisionRow, IDecisionRowMetaInfo {

    final String tableName;

    final int pos;

    final String label;

    final String code;

    final String codeUri;

    final IParameterDeclaration[] params;

    final String title;

    /**
     * [rule][sub-column]: cell texts (or values given from Java), null for an empty cell.
     */
    final Object[][] cells;

    /**
     * [rule][sub-column]: where each cell is, for messages; may be null.
     */
    final String[][] uris;

    /**
     * ADecisionTable.bindTable sets this for actions before prepare. Otherwise prepare chooses
     * boolean or void.
     */
    IOpenClass returnType;

    /**
     * Stays null when the code holds template macros, and run then refuses.
     */
    CompositeMethod method;

    /**
     * [rule][parameter]: the converted cell values, or a CompositeMethod for a ":=" cell, which
     * runs on each call.
     */
    Object[][] values;

    public DecisionRow(String tableName, int pos, String label, String code, String codeUri,
            IParameterDeclaration[] params, String title, Object[][] cells, String[][] uris) {
        this.tableName = tableName;
        this.pos = pos;
        this.label = label;
        this.code = code;
        this.codeUri = codeUri;
        this.params = params;
        this.title = title;
        this.cells = cells;
        this.uris = uris;
    }

    /**
     * The label type with a leading '$' ignored.
     */
    static int labelType(String label) {
        if (label == null) {
            return TYPE_UNDEFINED;
        }
        label = label.trim();
        // A '$' before the label is dropped before Helper decides the type.
        if (label.startsWith("$")) {
            label = label.substring(1);
        }
        return Helper.labelType(label);
    }

    static boolean hasMacro(String code) {
        return code != null && (code.contains(IXlsTableNames.FUNCTIONAL_ROW_MACRO_COLUMN_TITLE)
                || code.contains(IXlsTableNames.FUNCTIONAL_ROW_MACRO_COLUMN_NUMBER)
                || code.contains(IXlsTableNames.FUNCTIONAL_ROW_MACRO_TABLE_TITLE));
    }

    public IDecisionRowMetaInfo getMetaInfo() {
        return this;
    }

    /**
     * Compiles the code (unless it holds template macros: such a row runs only through a proxy)
     * and converts the rule cells to the parameter types; a cell starting with ":=" is compiled
     * as code over the table's parameters.
     */
    public void prepare(IOpenClass targetClass, IMethodSignature signature, OpenL openl,
            IOpenClass exceptionType, IBindingContextDelegator delegator) throws Exception {
        if (returnType == null) {
            returnType = isCondition() ? JavaOpenClass.BOOLEAN : JavaOpenClass.VOID;
        }
        if (code == null) {
            // Checked before compiling, because a row without code cannot be compiled.
            throw new SyntaxErrorException(codeUri + ": The row " + label + " has no code", null,
                    new StringSourceCodeModule("", codeUri));
        }
        // A macro row skips compiling, but its cells are still converted below.
        if (!hasMacro(code)) {
            OpenMethodHeader header = new OpenMethodHeader(tableName + "." + label, returnType,
                    new MethodSignature(signature).merge(params), targetClass);
            method = OpenlTool.makeMethod(new StringSourceCodeModule(code, codeUri), openl, header,
                    delegator);
            IOpenClass body = method.getMethodBodyBoundNode().getType();
            // an action without a value (a void call) gives none, also in a table with a type
            if (isAction() && body != null && body.getInstanceClass() == void.class
                    && returnType.getInstanceClass() != void.class) {
                returnType = JavaOpenClass.VOID;
                // Compiles again with void. returnType is now void, so this recursion happens at
                // most once.
                prepare(targetClass, signature, openl, exceptionType, delegator);
                return;
            }
        }
        values = new Object[cells.length][];
        for (int r = 0; r < cells.length; r++) {
            values[r] = new Object[params.length];
            for (int k = 0; k < params.length; k++) {
                // A rule with fewer cells than parameters gets null for the rest.
                Object cell = k < cells[r].length ? cells[r][k] : null;
                // Without cell positions, messages point at the code cell.
                String uri = uris == null || uris[r] == null ? codeUri : uris[r][k];
                values[r][k] = convert(cell, params[k], uri, targetClass, signature, openl, delegator);
            }
        }
    }

    Object convert(Object cell, IParameterDeclaration param, String uri, IOpenClass targetClass,
            IMethodSignature signature, OpenL openl, IBindingContextDelegator delegator) {
        Class<?> c = param.getType().getInstanceClass();
        if (cell == null) {
            // An empty cell gives a primitive parameter its zero value (0 or false). Other types
            // get null.
            return c != null && c.isPrimitive() ? Array.get(Array.newInstance(c, 1), 0) : null;
        }
        if (cell instanceof String && ((String) cell).startsWith(DataNodeBinder.CODE_PREFIX)) {
            // ":=" code sees only the table's parameters, not the row's, and must yield the
            // parameter's type.
            OpenMethodHeader header = new OpenMethodHeader(tableName + "." + param.getName(),
                    param.getType(), signature, targetClass);
            return OpenlTool.makeMethod(new StringSourceCodeModule(
                    ((String) cell).substring(DataNodeBinder.CODE_PREFIX.length()), uri), openl, header,
                    delegator);
        }
        // A value given from Java that already has the boxed type is kept, such as an Integer for
        // an int parameter.
        if (c == null || c == Object.class || MethodType.methodType(c).wrap().returnType().isInstance(cell)) {
            return cell;
        }
        String text = String.valueOf(cell);
        if (c == String.class) {
            return text;
        }
        try {
            // A type with no convertor also ends in the catch below as a conversion error.
            return String2DataConvertorFactory.getConvertor(c).parse(text, null);
        } catch (RuntimeException e) {
            throw new SyntaxErrorException(uri + ": Cannot convert '" + text + "' to "
                    + param.getType().getName() + " (" + e.getMessage() + ")", e,
                    new StringSourceCodeModule(text, uri));
        }
    }

    /**
     * True when the rule has no value in this row: the condition is not checked, the action does
     * not run.
     */
    boolean isEmpty(int rule) {
        // A rule is empty only when every one of its sub-column cells is null.
        for (Object cell : cells[rule]) {
            if (cell != null) {
                return false;
            }
        }
        return true;
    }

    Object run(int rule, Object target, Object[] params, IRuntimeEnv env) {
        if (method == null) {
            throw new OpenLRuntimeException(codeUri + ": The row " + label
                    + " uses template macros and runs only through a proxy", null);
        }
        if (params == null) {
            params = new Object[0];
        }
        // Table arguments first, then one per row parameter: 2 table arguments and 1 row parameter
        // give 3.
        Object[] args = new Object[params.length + this.params.length];
        System.arraycopy(params, 0, args, 0, params.length);
        for (int k = 0; k < this.params.length; k++) {
            Object v = values[rule][k];
            args[params.length + k] = v instanceof CompositeMethod
                    ? ((CompositeMethod) v).invoke(target, params, env) : v;
        }
        return method.invoke(target, args, env);
    }

    public IDecisionValue calculateCondition(int index, Object target, Object[] params,
            IRuntimeEnv env) {
        if (isEmpty(index)) {
            return DecisionValue.NOT_CHECKED;
        }
        // Only Boolean.TRUE counts as a match. Null or a non-Boolean result is FALSE.
        return Boolean.TRUE.equals(run(index, target, params, env)) ? DecisionValue.TRUE
                : DecisionValue.FALSE;
    }

    /**
     * Null without running when the rule has no value in this row.
     */
    public Object executeAction(int index, Object target, Object[] params, IRuntimeEnv env) {
        if (isEmpty(index)) {
            return null;
        }
        return run(index, target, params, env);
    }

    /**
     * The texts of the rule's cells in this row, separated by a space; null when all are empty.
     */
    public String getColumnValue(int column) {
        StringBuilder sb = new StringBuilder();
        for (Object cell : cells[column]) {
            if (cell != null) {
                sb.append(sb.length() == 0 ? "" : " ").append(cell);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * The row's description and the rule's cells, cut to at most length characters.
     */
    public String getColumnSource(int column, int length) {
        String value = getColumnValue(column);
        // Empty cells show as "null", with or without a description.
        String s = getDescription() == null ? String.valueOf(value) : getDescription() + " " + value;
        return s.length() > length ? s.substring(0, length) : s;
    }

    public boolean isCondition() {
        return labelType(label) == TYPE_CONDITION;
    }

    public boolean isAction() {
        return labelType(label) == TYPE_ACTION;
    }

    public boolean isOptional() {
        return Helper.isOptional(label.startsWith("$") ? label.substring(1) : label);
    }

    public boolean isProxy() {
        return false;
    }

    public boolean isExternal() {
        return false;
    }

    public String getLabel() {
        return label;
    }

    public int getPos() {
        return pos;
    }

    /**
     * The row's title.
     */
    public String getDescription() {
        return title;
    }

    public String getTableName() {
        return tableName;
    }
}

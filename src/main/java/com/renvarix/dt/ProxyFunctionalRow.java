package com.renvarix.dt;

import com.renvarix.lang.xls.IXlsTableNames;

import org.openl.OpenL;
import org.openl.binding.IBindingContextDelegator;
import org.openl.syntax.SyntaxErrorException;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.types.IMethodSignature;
import org.openl.types.IOpenClass;

/**
 * A column of a proxy: the template row with the same title (its label as written, its
 * parameters), its code with the macros replaced for this column, and the proxy's values.
 */
public class ProxyFunctionalRow extends DecisionRow {

    private final String description;

    private final boolean external;

    private final String where;

    /**
     * where names the proxy's column (its title cell) in messages.
     */
    public ProxyFunctionalRow(String tableName, int pos, DecisionRow templateRow,
            String description, Object[][] cells, String[][] uris, boolean external, String where) {
        // Macros are replaced before super gets the code, so they never reach the compiler.
        // Without a description, $COLUMN_TITLE takes the template row's title. The number is pos +
        // 1 because columns are counted from 1.
        super(tableName, pos, templateRow.getLabel(),
                expand(templateRow.code, description != null ? description : templateRow.title,
                        pos + 1, tableName),
                templateRow.codeUri, templateRow.params, templateRow.title,
                cells, uris);
        this.description = description;
        this.external = external;
        this.where = where;
    }

    /**
     * A compile error names the proxy's column, then the template's cell.
     */
    public void prepare(IOpenClass targetClass, IMethodSignature signature, OpenL openl,
            IOpenClass exceptionType, IBindingContextDelegator delegator) throws Exception {
        try {
            super.prepare(targetClass, signature, openl, exceptionType, delegator);
        } catch (SyntaxErrorException e) {
            // The first error is kept as the cause. The source module holds this column's expanded
            // code under the proxy's location.
            throw new SyntaxErrorException(where + ": " + e.getMessage(), e,
                    new StringSourceCodeModule(String.valueOf(code), where));
        }
    }

    /**
     * $COLUMN_TITLE becomes the column's description, $COLUMN_NUMBER its number (from 1),
     * $TABLE_TITLE the proxy's name.
     */
    static String expand(String code, String title, int number, String table) {
        if (code == null) {
            return null;
        }
        // Every occurrence of each macro is replaced. For example, $COLUMN_NUMBER in the column at
        // pos 3 becomes "4".
        return code.replace(IXlsTableNames.FUNCTIONAL_ROW_MACRO_COLUMN_TITLE, String.valueOf(title))
                .replace(IXlsTableNames.FUNCTIONAL_ROW_MACRO_COLUMN_NUMBER, String.valueOf(number))
                .replace(IXlsTableNames.FUNCTIONAL_ROW_MACRO_TABLE_TITLE, table);
    }

    /**
     * The column's description, or its title where it has none.
     */
    public String getDescription() {
        return description != null ? description : super.getDescription();
    }

    /**
     * [rule][sub-column]: the cell texts (values given from Java for external rules), null for
     * an empty cell.
     */
    public Object[][] getParamValues() {
        return cells;
    }

    public boolean isProxy() {
        return true;
    }

    public boolean isExternal() {
        return external;
    }
}

/*
 * Binds a spreadsheet table whose first row declares a method, turning it into a module method
 * that returns a TableLayout when called. addTo registers a LayoutMethod under the parsed header.
 * finalizeBind then reads the table body: an optional properties row is compiled into an
 * AttributeListHolder, and the remaining rows go to an XlsLayoutBuilder. Both results are kept in
 * fields of this node, which LayoutMethod reads on every invoke, so finalizeBind must complete
 * before the method is invoked.
 */
package com.renvarix.forms.xls;

import com.renvarix.forms.gui.impl.AttributeList;
import com.renvarix.forms.gui.impl.TableLayout;
import com.renvarix.lang.xls.syntax.XlsTableSyntaxNode;
import com.renvarix.table.IGridTable;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.LogicalTable;
import com.renvarix.table.openl.GridCellSourceCodeModule;
import com.renvarix.table.openl.GridTableSourceCodeModule;

import java.util.Vector;

import org.openl.OpenL;
import org.openl.OpenlToolAdaptor;
import org.openl.binding.IBindingContext;
import org.openl.binding.IBindingContextDelegator;
import org.openl.binding.IBoundNode;
import org.openl.binding.IMemberBoundNode;
import org.openl.binding.OpenLRuntimeException;
import org.openl.binding.impl.ABoundNode;
import org.openl.binding.impl.BoundError;
import org.openl.binding.impl.module.ModuleOpenClass;
import org.openl.types.IOpenClass;
import org.openl.types.IOpenMethodHeader;
import org.openl.types.impl.AMethod;
import org.openl.types.impl.OpenMethodHeader;
import org.openl.types.java.JavaOpenClass;
import org.openl.vm.IRuntimeEnv;

public class LayoutTableBoundNode extends ABoundNode implements IMemberBoundNode
{
    /**
     * Exact, case-sensitive text that the first cell of the row after the header must hold for
     * that row to be read as properties rather than layout.
     */
    static final String PROPERTIES_HEADER = "properties";
    static final String LAYOUT_HEADER = "layout";
    OpenL openl;
    IOpenMethodHeader header;
    LayoutMethod method;
    ModuleOpenClass module;
    /**
     * Stays null when the table has no properties row, or when every property row is blank; invoke
     * then sets no table-level attributes.
     */
    AttributeListHolder properties = null;
    /**
     * Built in finalizeBind and used by LayoutMethod.invoke on each call, so it is null until
     * binding has finished.
     */
    XlsLayoutBuilder xlb;

    public LayoutTableBoundNode(XlsTableSyntaxNode methodNode, OpenL openl, IOpenMethodHeader header, ModuleOpenClass module)
    {
        super(methodNode, IBoundNode.EMPTY);
        this.header = header;
        this.openl = openl;
        this.module = module;
    }

    /* (non-Javadoc)
     * @see org.openl.binding.IMemberBoundNode#addTo(org.openl.binding.impl.module.ModuleOpenClass)
     */
    public void addTo(ModuleOpenClass openClass)
    {
        openClass.addMethod(method = new LayoutMethod(header));
    }

    /* (non-Javadoc)
     * @see org.openl.binding.IBoundNode#finalizeBind(org.openl.binding.IBindingContext)
     */
    public void finalizeBind(IBindingContext cxt) throws Exception
    {
        XlsTableSyntaxNode dtNode = (XlsTableSyntaxNode)this.syntaxNode;
        IGridTable table =dtNode.getTable();
        ILogicalTable lt = new LogicalTable(table);
        // Row 0 is the header, so at least one more logical row is needed for layout content; a
        // properties row raises the minimum to 3 below.
        if(lt.getLogicalHeight()<2)
        {
            throw new BoundError(null,"Layout table must have at least 2 rows: {header},  [properties] , {layout}", null, new GridTableSourceCodeModule(table));
        }
        // The cast requires the binding context to be an IBindingContextDelegator; any other
        // context fails here with a ClassCastException.
        OpenlToolAdaptor op = new OpenlToolAdaptor(openl,(IBindingContextDelegator)cxt);
        // Cell code returns its own value (a field's value, a component), not the layout.
        op.setHeader(new OpenMethodHeader(header.getName(), JavaOpenClass.OBJECT, header.getSignature(), header.getDeclaringClass()));
        // Holds every row after the header. For a table {header, properties, A, B} this starts at
        // the properties row, and the rows(1) call below narrows it to A and B.
        ILogicalTable propsTable = lt.rows(1);
        String propertiesX = propsTable.getGridTable().getStringValue(0,0);
        if(PROPERTIES_HEADER.equals(propertiesX))
        {
            // Only the first logical row after the header is read as properties, with its label
            // column dropped so that name/value pairs remain.
            loadProperties(propsTable.getLogicalRow(0).columns(1),op);
            if(lt.getLogicalHeight()<3)
                throw new BoundError(null,"Layout table must have at least 3 rows: {header},  {properties} , {layout}", null, new GridTableSourceCodeModule(table));
            propsTable = propsTable.rows(1);
        }
        ILogicalTable layoutTable = propsTable;
        xlb = new XlsLayoutBuilder();
        xlb.buildRows(layoutTable, op, properties);
    }

    /**
     * Collects name/value pairs in row order, filling attributes and sources in step so that the
     * i-th source is the cell of the i-th kept value.
     */
    protected void loadProperties(ILogicalTable propTable, OpenlToolAdaptor op)throws Exception
    {
        ILogicalTable propValues = propTable;
        AttributeList attributes = new AttributeList();
        Vector sources = new Vector();
        int h = propValues.getLogicalHeight();
        for(int i = 0; i<h; i++)
        {
            ILogicalTable row = propValues.getLogicalRow(i);
            // A property row needs both a name column and a value column; a one-column row aborts
            // binding with an error that points at that row.
            if(row.getLogicalWidth()<2)
                throw new BoundError(null,"Property table must have structure: [property_name] [property_value]",
                        null, new GridTableSourceCodeModule(row.getGridTable()));
            String propertyName = row.getGridTable().getStringValue(0,0);
            // A row with a blank name or a blank value is skipped, so it adds neither an attribute
            // nor a source.
            if(propertyName == null || propertyName.trim().length() == 0)
                continue;
            String propertyValue = row.getLogicalColumn(1).getGridTable().getStringValue(0,0);
            if(propertyValue == null || propertyValue.trim().length() == 0)
                continue;
            validateProperty(propertyName, propertyValue, row);
            attributes.put(propertyName, propertyValue);
            sources.add(new GridCellSourceCodeModule(row.getLogicalColumn(1).getGridTable()));
        }
        if(sources.size()>0)
            properties = AttributeListHolder.makeAttributes(attributes,sources, op);
    }

    private void validateProperty(String propertyName, String propertyValue, ILogicalTable row)
    {
    }

    /* (non-Javadoc)
     * @see org.openl.binding.IBoundNode#evaluateRuntime(org.openl.vm.IRuntimeEnv)
     */
    public Object evaluateRuntime(IRuntimeEnv env) throws OpenLRuntimeException
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.openl.binding.IBoundNode#getType()
     */
    public IOpenClass getType()
    {
        // Reports the header's declared return type, not the OBJECT type given to cell code in
        // finalizeBind.
        return header.getType();

    }

    public class LayoutMethod extends AMethod
    {
        public LayoutMethod(IOpenMethodHeader header)
        {
            super(header);
        }

        /* (non-Javadoc)
         * @see org.openl.types.impl.AMethod#invoke(java.lang.Object, java.lang.Object[], org.openl.vm.IRuntimeEnv)
         */
        public Object invoke(Object target, Object[] params, IRuntimeEnv env)
        {
            // Builds a new TableLayout on every call from the current target and arguments; table
            // properties are applied only when the layout is not a single cell.
            TableLayout t = xlb.buildTable(target,params,env);
            if(!xlb.isSingleCell)
            {
                if(properties !=null)
                    t.setAttributes(properties.makeAttributes(target, params, env));
            }
            return t;
        }
    }
}

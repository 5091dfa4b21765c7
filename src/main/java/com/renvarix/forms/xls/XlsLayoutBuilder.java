/*
 * Turns a Layout table into a TableLayout in two stages that share the rows list. buildRows runs
 * once: it walks the grid, skips positions that a merged cell already covers, and records each
 * starting cell with its spans and a builder chosen from its trimmed text by makeCellBuilder.
 * buildTable runs on every call of the layout method and needs buildRows to have run first. It
 * writes one tr per grid row and one td per recorded cell, and fills each td by running that
 * cell's builder with the call's target, params and env.
 */
package com.renvarix.forms.xls;

import com.renvarix.forms.gui.impl.ComponentList;
import com.renvarix.forms.gui.impl.GUIComponent;
import com.renvarix.forms.gui.impl.TableLayout;
import com.renvarix.lang.xls.binding.DataNodeBinder;
import com.renvarix.table.IGridTable;
import com.renvarix.table.ILogicalTable;
import com.renvarix.table.openl.GridCellSourceCodeModule;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.openl.IOpenSourceCodeModule;
import org.openl.OpenlToolAdaptor;
import org.openl.syntax.SyntaxErrorException;
import org.openl.syntax.impl.StringSourceCodeModule;
import org.openl.vm.IRuntimeEnv;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Turns the layout rows of a Layout table into cell builders, once, and runs them into a
 * TableLayout on every call. A cell is, by its text: a field in [..] or {..}; code after ":=";
 * markup starting with '<' (XML, where F and C tags are fields and code); or plain text.
 * Merged cells become cells spanning columns and rows.
 */
class XlsLayoutBuilder
{
    /** a 1x1 layout: the properties go to its cell, and it is shown without a table */
    boolean isSingleCell;
    /** per grid row, the cells that start in it */
    ArrayList<ArrayList<Cell>> rows = new ArrayList<ArrayList<Cell>>();

    static class Cell
    {
        ICellGUIComponentBuilder builder;
        int colspan, rowspan;
    }

    void buildRows(ILogicalTable layoutTable, OpenlToolAdaptor op, AttributeListHolder properties) throws Exception
    {
        IGridTable grid = layoutTable.getGridTable();
        int w = grid.getGridWidth(), h = grid.getGridHeight();
        // This is decided by logical size, so a merged block that forms one logical cell also
        // counts; the properties then reach that cell's builder and no other.
        isSingleCell = layoutTable.getLogicalWidth() == 1 && layoutTable.getLogicalHeight() == 1;
        boolean[][] covered = new boolean[h][w];
        for (int r = 0; r < h; r++)
        {
            ArrayList<Cell> row = new ArrayList<Cell>();
            rows.add(row);
            for (int c = 0; c < w; c++)
            {
                if (covered[r][c])
                {
                    continue;
                }
                Cell cell = new Cell();
                // Clamping keeps a merged region that reaches past the table inside the covered
                // array: for a cell at c=3 with w=5 whose merge is 4 wide, colspan is min(4, 2) =
                // 2.
                cell.colspan = Math.min(grid.getCellWidth(c, r), w - c);
                cell.rowspan = Math.min(grid.getCellHeight(c, r), h - r);
                // Marking the whole span makes the loop skip those positions, so a merged block
                // yields one Cell with its spans rather than one Cell per grid position.
                for (int i = r; i < r + cell.rowspan; i++)
                {
                    for (int j = c; j < c + cell.colspan; j++)
                    {
                        covered[i][j] = true;
                    }
                }
                String text = grid.getStringValue(c, r);
                // A blank cell keeps a null builder, and buildTable then writes an empty td for
                // it.
                if (text != null && text.trim().length() > 0)
                {
                    // The source is the 1x1 subtable at the cell's start, so compile errors point
                    // at that cell.
                    cell.builder = makeCellBuilder(text.trim(), new GridCellSourceCodeModule(grid.getSubtable(c, r, 1, 1)),
                            op, isSingleCell ? properties : null);
                }
                row.add(cell);
            }
        }
    }

    static ICellGUIComponentBuilder makeCellBuilder(String text, IOpenSourceCodeModule src, OpenlToolAdaptor op,
            AttributeListHolder attrs) throws Exception
    {
        char first = text.charAt(0);
        if (first == '[' || first == '{')
        {
            return FieldCellBuilder.makeBuilder(src, op, attrs);
        }
        if (text.startsWith(DataNodeBinder.CODE_PREFIX))
        {
            MethodCellBuilder mb = MethodCellBuilder.makeMethodBuilder(
                    new StringSourceCodeModule(text.substring(DataNodeBinder.CODE_PREFIX.length()), src.getUri(0)), op, attrs);
            mb.attrs = attrs;
            return mb;
        }
        if (first == '<')
        {
            Element root;
            try
            {
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(text))).getDocumentElement();
            }
            catch (Exception e)
            {
                // A parse failure is reported as a syntax error located at the cell.
                throw new SyntaxErrorException("Invalid markup: " + e.getMessage(), e, src);
            }
            // Markup with no F or C elements and no properties is kept as it stands; anything else
            // goes through the structured builder.
            if (attrs == null && !StructuredBuilder.hasFormsElements(root))
            {
                return new NodeBuilder(root);
            }
            return StructuredBuilder.makeStructuredlBuilder(root, src, op, attrs);
        }
        // A nameless component with text is written by HtmlRenderer as escaped plain text.
        return (target, params, env) -> GUIComponent.makeComponent(new String[] { null, text });
    }

    TableLayout buildTable(Object target, Object[] params, IRuntimeEnv env)
    {
        TableLayout t = new TableLayout();
        if (isSingleCell)
        {
            // Without a name the layout is rendered as its one child, and TableLayout.merge wraps
            // it as a one-cell row.
            t.setName(null);
            // Position (0,0) is never covered when it is reached, so buildRows always records a
            // Cell there.
            ICellGUIComponentBuilder b = rows.get(0).get(0).builder;
            if (b != null)
            {
                ((ComponentList) t.getChildren()).addComponent(b.buildComponent(target, params, env));
            }
            return t;
        }
        for (ArrayList<Cell> row : rows)
        {
            // A grid row whose positions are all covered by spans from above still gets an empty
            // tr, which keeps the later rowspans lined up.
            ComponentList tr = (ComponentList) t.addRow().getChildren();
            for (Cell cell : row)
            {
                GUIComponent td = new GUIComponent();
                td.setName("td");
                if (cell.colspan > 1)
                {
                    td.setAttribute("colspan", String.valueOf(cell.colspan));
                }
                if (cell.rowspan > 1)
                {
                    td.setAttribute("rowspan", String.valueOf(cell.rowspan));
                }
                if (cell.builder != null)
                {
                    ComponentList content = new ComponentList();
                    content.addComponent(cell.builder.buildComponent(target, params, env));
                    td.setChildren(content);
                }
                tr.addComponent(td);
            }
        }
        return t;
    }
}

package com.renvarix.dt;

import com.renvarix.table.IGridTable;

/**
 * A table body seen along two axes whatever way round it is written: functions (rows of a
 * horizontal table, columns of a vertical one) and lines (the info, code, parameter, title and
 * rule cells of a function).
 */
class DTGrid {

    final IGridTable grid;

    final boolean vertical;

    /**
     * The first grid row of the body (the row under the header).
     */
    final int top;

    DTGrid(IGridTable grid, int top, boolean vertical) {
        this.grid = grid;
        this.top = top;
        this.vertical = vertical;
    }

    int functions() {
        // A horizontal table has one function per grid row below top. A vertical one has one
        // function per column.
        return vertical ? grid.getGridWidth() : grid.getGridHeight() - top;
    }

    int lines() {
        return vertical ? grid.getGridHeight() - top : grid.getGridWidth();
    }

    int col(int fn, int line) {
        return vertical ? fn : line;
    }

    int row(int fn, int line) {
        return top + (vertical ? line : fn);
    }

    /**
     * The trimmed text of the cell, null when it is empty or inside a merged region.
     */
    String text(int fn, int line) {
        // Out of range gives null instead of an exception.
        if (fn >= functions() || line >= lines()) {
            return null;
        }
        String s = grid.getStringValue(col(fn, line), row(fn, line));
        if (s == null || s.trim().length() == 0) {
            return null;
        }
        return s.trim();
    }

    /**
     * The text of the cell, or of the merged region over it that starts on an earlier line
     * (not before firstLine).
     */
    String value(int fn, int line, int firstLine) {
        for (int l = line; l >= firstLine; l--) {
            String s = text(fn, l);
            if (s != null) {
                return l == line || l + lineSpan(fn, l) > line ? s : null;
            }
        }
        return null;
    }

    int lineSpan(int fn, int line) {
        return vertical ? grid.getCellHeight(col(fn, line), row(fn, line))
                : grid.getCellWidth(col(fn, line), row(fn, line));
    }

    String uri(int fn, int line) {
        return grid.getUri(col(fn, line), row(fn, line));
    }

    /**
     * The positions along the function axis where a cell of the line has text; each function
     * reaches to the next position.
     */
    int[] starts(int line) {
        int n = 0;
        // Sized for every function, then cut down to the number found.
        int[] s = new int[functions()];
        for (int fn = 0; fn < functions(); fn++) {
            if (text(fn, line) != null) {
                // Texts at functions 0 and 3 of 5 give {0, 3}. The first function covers 0 to 2,
                // the second covers 3 and 4.
                s[n++] = fn;
            }
        }
        int[] r = new int[n];
        System.arraycopy(s, 0, r, 0, n);
        return r;
    }

    /**
     * Number of rules: the lines from the first one, up to the last with any text.
     */
    int rules(int firstLine) {
        int last = firstLine;
        for (int l = firstLine; l < lines(); l++) {
            for (int fn = 0; fn < functions(); fn++) {
                if (text(fn, l) != null) {
                    last = Math.max(last, l + lineSpan(fn, l));
                }
            }
        }
        return last - firstLine;
    }
}

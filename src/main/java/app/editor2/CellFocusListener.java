/*
 * Reacts to the Return key, loss of focus and gain of focus on one editor cell, found by its row
 * and column in the editor's parallel Text and CCombo grids. On Return, the cell's value and the
 * stored table settings go to the editor's applyFieldValue. If it succeeds, focus moves on, or at
 * the last row the progress window opens; if it fails, focus returns to the same cell. Focus
 * changes recolor the cell, and on entry an empty short-name field may be filled from the row
 * above. The widget kind is told apart by whether its string form contains "Text" or "CCombo".
 */
package app.editor2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

// Listener for editable cells - handles traverse and focus in/out events
final class CellFocusListener implements Listener {
    private EditorSetupThread owner;
    private final String tableName;
    private final String rowKeyList;
    private final int columnCount;
    private final boolean multiMode;
    private final String variableA;
    private final String variableB;
    private final boolean readOnlyFlag;
    private final String variableC;
    /**
     * Row and column of this cell in both grids; every branch indexes the grids with them.
     */
    private final int rowIndex;
    private final int colIndex;

    CellFocusListener(EditorSetupThread owner, String tableName, String rowKeyList, int columnCount,
                      boolean multiMode, String variableA, String variableB, boolean readOnlyFlag,
                      String variableC, int rowIndex, int colIndex) {
        this.owner = owner;
        this.tableName = tableName;
        this.rowKeyList = rowKeyList;
        this.columnCount = columnCount;
        this.multiMode = multiMode;
        this.variableA = variableA;
        this.variableB = variableB;
        this.readOnlyFlag = readOnlyFlag;
        this.variableC = variableC;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    public final void handleEvent(Event event) {
        // The grids are read from the editor at each event, not at construction, so the listener
        // always uses the arrays the editor holds now.
        RecordEditor editor = owner.editor;
        Table dataTable = owner.editor.detailTable;
        Table tableRef = dataTable;
        Text[][] textGrid = owner.editor.fieldTexts;
        CCombo[][] comboGrid = owner.editor.fieldCombos;
        Text[][] textGridRef = textGrid;
        int colIndexRef = colIndex;
        int rowIndexRef = rowIndex;
        String variableCRef2 = variableC;
        String variableBRef2 = variableB;
        String variableARef2 = variableA;
        boolean readOnlyFlagRef = readOnlyFlag;
        boolean multiModeRef2 = multiMode;
        String rowKeyListRef = rowKeyList;
        int columnCountRef = columnCount;
        String tableNameRef2 = tableName;
        Event eventRef = event;
        RecordEditor editorRef = editor;

        if (eventRef.type == SWT.Traverse && eventRef.detail == SWT.TRAVERSE_RETURN) {
            String widgetName = eventRef.widget.toString();
            // applyFieldValue gets the widget's string form, every stored setting and both grids,
            // and its boolean result decides between moving on and staying on this cell.
            boolean applied = editorRef.applyFieldValue(widgetName, tableRef, tableNameRef2, rowKeyListRef,
                    columnCountRef, multiModeRef2, variableARef2, variableBRef2, readOnlyFlagRef, variableCRef2,
                    rowIndexRef, colIndexRef, textGridRef, comboGrid);
            if (applied) {
                if (eventRef.detail == SWT.TRAVERSE_ESCAPE) {
                    editorRef.showProgressWindow(editorRef.busy);
                } else if (eventRef.detail == SWT.TRAVERSE_RETURN && (rowIndexRef == textGridRef.length - 1 || rowIndexRef == comboGrid.length - 1)) {
                    editorRef.showProgressWindow(editorRef.busy);
                } else {
                    editorRef.focusNext(textGridRef, comboGrid, rowIndexRef);
                }
            } else {
                // A rejected value puts focus back on the same cell; the Text is chosen only when
                // the event came from a Text.
                if (widgetName.contains("Text") && textGridRef[rowIndexRef][colIndexRef] != null) {
                    textGridRef[rowIndexRef][colIndexRef].setFocus();
                } else if (comboGrid[rowIndexRef][colIndexRef] != null) {
                    comboGrid[rowIndexRef][colIndexRef].setFocus();
                }
            }
        } else if (eventRef.type == SWT.FocusOut) {
            String widgetName = eventRef.widget.toString();
            if (widgetName.contains("Text")) {
                if (textGridRef[rowIndexRef][colIndexRef] != null) {
                    // Yellow marks a cell that has just lost focus.
                    textGridRef[rowIndexRef][colIndexRef].setBackground(
                            new Color(editorRef.display, new RGB(255, 255, 0)));
                }
            } else if (widgetName.contains("CCombo")) {
                if (comboGrid[rowIndexRef][colIndexRef] != null) {
                    comboGrid[rowIndexRef][colIndexRef].setBackground(
                            new Color(editorRef.display, new RGB(255, 255, 0)));
                }
            }
        } else if (eventRef.type == SWT.FocusIn) {
            String widgetName = eventRef.widget.toString();
            if (widgetName.contains("Text")) {
                if (textGridRef[rowIndexRef][colIndexRef] != null && textGridRef[rowIndexRef][colIndexRef].getEditable()) {
                    // Filling applies only to the detail table, to table names ending in "_sname",
                    // and only while the cell is empty, so a typed value is never overwritten.
                    if (tableRef == editorRef.detailTable && tableNameRef2.endsWith("_sname") &&
                            textGridRef[rowIndexRef][colIndexRef].getText().length() == 0) {
                        String refValue = textGridRef[rowIndexRef - 1][colIndexRef].getText();
                        int refLength = refValue.length();
                        // The row above gives at most four leading characters: "ABCDEF" gives
                        // "ABCD", "AB" gives "AB", and an empty value leaves the cell empty.
                        if (refLength >= 4) {
                            textGridRef[rowIndexRef][colIndexRef].setText(refValue.substring(0, 4));
                        } else if (refLength > 0) {
                            textGridRef[rowIndexRef][colIndexRef].setText(refValue.substring(0, refLength));
                        }
                    }
                    // The caret moves to the end, the cell turns orange as the active field, and
                    // all of its text is selected so that typing replaces it.
                    textGridRef[rowIndexRef][colIndexRef].setSelection(
                            textGridRef[rowIndexRef][colIndexRef].getText().length());
                    textGridRef[rowIndexRef][colIndexRef].setBackground(
                            new Color(editorRef.display, new RGB(255, 128, 0)));
                    textGridRef[rowIndexRef][colIndexRef].selectAll();
                } else {
                    // A Text that can't be edited turns green and is skipped by passing focus to
                    // the next field.
                    textGridRef[rowIndexRef][colIndexRef].setBackground(
                            new Color(editorRef.display, new RGB(0, 255, 128)));
                    editorRef.focusNext(textGridRef, comboGrid, rowIndexRef);
                }
            } else if (widgetName.contains("CCombo")) {
                if (comboGrid[rowIndexRef][colIndexRef] == null) {
                    comboGrid[rowIndexRef][colIndexRef].setBackground(
                            new Color(editorRef.display, new RGB(0, 255, 128)));
                    editorRef.focusNext(textGridRef, comboGrid, rowIndexRef);
                } else {
                    comboGrid[rowIndexRef][colIndexRef].setBackground(
                            new Color(editorRef.display, new RGB(255, 128, 0)));
                }
            }
        }
    }
}

/*
 * Handles key presses in one editor cell. F1 and F2 run actions that rewrite the cell, and the up
 * and down arrows commit the cell and move focus. Except for the multi-select dialog path, every
 * branch writes the value back through the editor's applyFieldValue before focus moves, using the
 * table settings captured at construction. Which F1 action runs depends on which of two setting
 * strings is non-empty.
 */
package app.editor2;

import app.entry.MultiSelectDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

// Key listener for editable cells - handles keystrokes
final class CellKeyListener implements KeyListener {
    private EditorSetupThread owner;
    private final String tableName;
    private final String rowKeyList;
    private final int columnCount;
    /**
     * When this is non-empty, F1 in a Text passes it as the action key to handleFieldAction.
     */
    private final String countLimit;
    private final boolean multiMode;
    /**
     * When this is non-empty and countLimit is empty, F1 in a Text opens a multi-select dialog
     * built from this string.
     */
    private final String variableD;
    private final String variableA;
    private final String variableB;
    private final boolean readOnlyFlag;
    private final String variableC;
    private final int rowIndex;
    private final int colIndex;

    CellKeyListener(EditorSetupThread owner, String tableName, String rowKeyList, int columnCount,
                    String countLimit, boolean multiMode, String variableD, String variableA,
                    String variableB, boolean readOnlyFlag, String variableC, int rowIndex,
                    int colIndex) {
        this.owner = owner;
        this.tableName = tableName;
        this.rowKeyList = rowKeyList;
        this.columnCount = columnCount;
        this.countLimit = countLimit;
        this.multiMode = multiMode;
        this.variableD = variableD;
        this.variableA = variableA;
        this.variableB = variableB;
        this.readOnlyFlag = readOnlyFlag;
        this.variableC = variableC;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    public final void keyPressed(KeyEvent event) {
        RecordEditor editor = owner.editor;
        Table tableRef = owner.editor.detailTable;
        Text[][] textGrid = owner.editor.fieldTexts;
        CCombo[][] comboGrid = owner.editor.fieldCombos;

        String widgetName = event.widget.toString();

        if (event.keyCode == SWT.F1) {
            // countLimit is tested first, so when both strings are set only the handleFieldAction
            // path runs.
            if (widgetName.contains("Text") && countLimit.length() > 0) {
                Text sourceText = (Text) event.widget;
                editor.handleFieldAction(textGrid, countLimit, sourceText.getText(), rowIndex, colIndex);
                // The cell's text, which handleFieldAction may have rewritten, is read back and
                // set again before it is applied.
                String resultText = textGrid[rowIndex][colIndex].getText();
                textGrid[rowIndex][colIndex].setText(resultText);
                editor.applyFieldValue(widgetName, tableRef, tableName, rowKeyList, columnCount,
                        multiMode, variableA, variableB, readOnlyFlag, variableC,
                        rowIndex, colIndex, textGrid, comboGrid);
                editor.focusNext(textGrid, comboGrid, rowIndex);
            } else if (widgetName.contains("Text") && variableD.length() > 0) {
                // The dialog runs on its own thread and start returns at once, so refreshCell and
                // focusNext run without waiting for a choice.
                new Thread(new MultiSelectDialog(editor.mainShell, variableD, textGrid, rowIndex, colIndex)).start();
                editor.refreshCell(tableRef, rowIndex, colIndex, textGrid);
                editor.focusNext(textGrid, comboGrid, rowIndex);
            }
        } else if (event.keyCode == SWT.F2 && widgetName.contains("Text")) {
            System.err.println("F2 :" + event.keyCode);
            Text sourceText = (Text) event.widget;
            // F2 works like the first F1 path but always uses the fixed action key "phrase".
            editor.handleFieldAction(textGrid, "phrase", sourceText.getText(), rowIndex, colIndex);
            String resultText = textGrid[rowIndex][colIndex].getText();
            textGrid[rowIndex][colIndex].setText(resultText);
            editor.applyFieldValue(widgetName, tableRef, tableName, rowKeyList, columnCount,
                    multiMode, variableA, variableB, readOnlyFlag, variableC,
                    rowIndex, colIndex, textGrid, comboGrid);
            editor.focusNext(textGrid, comboGrid, rowIndex);
        } else if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) {
            editor.applyFieldValue(widgetName, tableRef, tableName, rowKeyList, columnCount,
                    multiMode, variableA, variableB, readOnlyFlag, variableC,
                    rowIndex, colIndex, textGrid, comboGrid);
            RecordEditor.focusPrevious(textGrid, comboGrid, rowIndex);
        } else if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
            editor.applyFieldValue(widgetName, tableRef, tableName, rowKeyList, columnCount,
                    multiMode, variableA, variableB, readOnlyFlag, variableC,
                    rowIndex, colIndex, textGrid, comboGrid);
            editor.focusNext(textGrid, comboGrid, rowIndex);
        }
    }

    /**
     * Nothing happens on release; all handling is done on press.
     */
    public final void keyReleased(KeyEvent event) {
        // no action
    }
}

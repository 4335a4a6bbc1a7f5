/*
 * On every text change in one cell, shows a status line in the editor's bottom group with the
 * length limit and the cell's current text, and marks the editor busy.
 */
package app.editor2;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Text modify listener for showing current edit state in a status label
final class StatusTextListener implements ModifyListener {
    private EditorSetupThread owner;
    private final int columnCount;

    private final int rowIndex;
    private final int colIndex;

    StatusTextListener(EditorSetupThread owner, int columnCount, int rowIndex, int colIndex) {
        this.owner = owner;
        this.columnCount = columnCount;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    public final void modifyText(ModifyEvent event) {
        String widgetClass = event.widget.toString();
        // The Text check runs first; a CCombo takes its text from the combo grid and uses doubled
        // separators.
        if (widgetClass.contains("Text")) {
            owner.editor.bottomGroup.setText(
                    "按<Esc>存檔並結束編輯|字串長度限制" + columnCount + "|" +
                            owner.editor.fieldTexts[rowIndex][colIndex].getText());
        } else if (widgetClass.contains("CCombo")) {
            owner.editor.bottomGroup.setText(
                    "按<Esc>存檔並結束編輯||字串長度限制" + columnCount + "||" +
                            owner.editor.fieldCombos[rowIndex][colIndex].getText());
        }
        // busy is set on every change, whichever branch ran, and it is later passed to
        // showProgressWindow.
        owner.editor.busy = true;
    }
}

/*
 * Opens a multi-select dialog when a text cell is double-clicked. The dialog runs on its own
 * thread and gets the editor's main shell, the multi-select method name, the shared fieldTexts
 * grid and the cell's row and column. Single mouse presses do nothing.
 */
package app.editor2;

import app.entry.MultiSelectDialog;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

final class MultiSelectMouseListener implements MouseListener {
    private EditorSetupThread owner;

    private final String multiSelectMethod;
    private final int rowIndex;
    private final int columnIndex;

    MultiSelectMouseListener(EditorSetupThread owner, String multiSelectMethod, int rowIndex, int columnIndex) {

        this.owner = owner;

        this.multiSelectMethod = multiSelectMethod;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
    }

    @Override
    public final void mouseDown(MouseEvent event) {
    }

    @Override
    public final void mouseUp(MouseEvent event) {
    }

    @Override
    public final void mouseDoubleClick(MouseEvent event) {
        // focusNext is called right after the thread starts, without waiting for the dialog thread
        // to finish.
        new Thread(
                new MultiSelectDialog(

                        // Caller
                        owner.editor.mainShell,

                        // Parameters
                    multiSelectMethod,
                        owner.editor.fieldTexts,
                    rowIndex,
                    columnIndex
                )
        ).start();

        /*
         ************************************************************************
         * 下一個作用欄位
         */
        owner.editor.focusNext(owner.editor.fieldTexts, owner.editor.fieldCombos, rowIndex);
    }
}

/*
 * Builds the dialog's result when confirm is pressed. The first-column text of every checked row
 * is joined with "|" in table order, written into the text box tbs[tbNo][row], and then the dialog
 * shell is closed.
 */
package app.entry2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmListener extends SelectionAdapter {

    private MultiSelectDialog dialog;
    private final Text[][] tbs;
    private final int tbNo;
    private final int row;

    /**
     * MultiSelectDialog passes its row and col here as tbNo and row, so the result goes back into
     * the same box it read the preselection from.
     */
    ConfirmListener(final MultiSelectDialog multiSelectDialog, final Text[][] tbs, final int tbNo, final int row) {
        this.dialog = multiSelectDialog;
        this.tbs = tbs;
        this.tbNo = tbNo;
        this.row = row;
    }

    public final void widgetSelected(final SelectionEvent event) {
        String result = "";
        for (int i = 0; i < dialog.table.getItemCount(); ++i) {
            if (dialog.table.getItems()[i].getChecked())
                result += dialog.table.getItems()[i].getText(0) + "|";
        }
        // Drops the trailing separator: checking A and C gives "A|C|" and then "A|C". With nothing
        // checked the result stays empty, so the box is cleared.
        if (result.endsWith("|"))
            result = result.substring(0, result.length() - 1);
        tbs[tbNo][row].setText(result);
        dialog.shell.close();
    }
}

/*
 * Handles the dialog's confirm button: it gathers the first-column text of every checked row, in
 * table order, into one "|"-joined string, writes it into the grid cell at row and column, and
 * closes the dialog.
 */
package app.entry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmButtonListener extends SelectionAdapter {
    private MultiSelectDialog dialog;
    private final Text[][] texts;
    private final int row;
    private final int column;

    ConfirmButtonListener(final MultiSelectDialog dialog, final Text[][] texts, final int row, final int column) {
        super();
        this.dialog = dialog;
        this.texts = texts;
        this.row = row;
        this.column = column;
    }

    public final void widgetSelected(final SelectionEvent event) {
        String s = "";
        for (int i = 0; i < this.dialog.table.getItemCount(); ++i) {
            if (this.dialog.table.getItems()[i].getChecked()) {
                s = String.valueOf(String.valueOf(s)) + this.dialog.table.getItems()[i].getText(0) + "|";
            }
        }
        // Drops the trailing separator left by the loop; e.g. checked A and C give "A|C|" and then
        // "A|C", and with nothing checked the cell becomes empty.
        if (s.endsWith("|")) {
            s = s.substring(0, s.length() - 1);
        }
        this.texts[this.row][this.column].setText(s);
        this.dialog.shell.close();
    }
}

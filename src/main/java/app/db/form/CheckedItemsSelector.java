/*
 * On selection, joins the first-column text of every checked row in the dialog's table with "|"
 * separators. It writes the result into one cell of the given Text grid and closes the dialog.
 */
package app.db.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class CheckedItemsSelector extends SelectionAdapter {
    private MultiSelectDialog dialog;
    private final Text[][] cells;
    private final int row;
    private final int column;

    CheckedItemsSelector(MultiSelectDialog dialog, Text[][] cells, int row, int column) {
        this.dialog = dialog;
        this.cells = cells;
        this.row = row;
        this.column = column;
    }

    @Override
    public final void widgetSelected(SelectionEvent arg0) {
        String temp = "";
        for (int i = 0; i < dialog.table
                .getItemCount(); i++) {
            if (dialog.table
                    .getItems()[i]
                    .getChecked()) {
                temp += dialog.table
                        .getItems()[i]
                        .getText(0) + "|";
            }
        }
        // Drops the trailing separator, so checked rows A and B give "A|B". With nothing checked,
        // the cell is set to an empty string.
        if (temp.endsWith("|")) {
            temp = temp.substring(0, temp.length() - 1);
        }

        // The target cell is fixed by the row and column given at construction.
        cells[row][column].setText(temp);
        dialog.dialog.close();
    }
}

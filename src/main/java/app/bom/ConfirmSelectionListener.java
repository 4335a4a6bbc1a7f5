/*
 * Writes the checked options into the target Text field and closes the dialog.
 */
package app.bom;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmSelectionListener extends SelectionAdapter
{
    private MultiSelectDialog dialog;

    private final Text[][] texts;
    private final int rowIndex;
    private final int colIndex;

    ConfirmSelectionListener(MultiSelectDialog dialog0, Text[][] texts0, int row, int col)
    {
        dialog = dialog0;
        texts = texts0;
        rowIndex = row;
        colIndex = col;
    }

    public final void widgetSelected(SelectionEvent event) {
        String storeValue = "";
        for (int i = 0; i < dialog.table.getItemCount(); i++) {
            if (dialog.table.getItems()[i].getChecked()) {
                // Column 0 texts are joined with "|" and the trailing separator is removed.
                // Checking A and C gives "A|C", and checking none writes an empty string.
                storeValue = storeValue + dialog.table.getItems()[i].getText(0) + "|";
            }
        }
        if (storeValue.endsWith("|")) {
            storeValue = storeValue.substring(0, storeValue.length() - 1);
        }
        texts[rowIndex][colIndex].setText(storeValue);
        dialog.shell.close();
    }
}

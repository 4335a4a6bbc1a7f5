/*
 * Writes the first-column text of every checked row, joined by '|', into the target text field at
 * the given row and column, then closes the dialog; with nothing checked it writes an empty
 * string.
 */
package app.grid2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmSelectionListener extends SelectionAdapter {
	private MultiSelectDialog dialog;
	private final Text[][] textFields;
	private final int row;
	private final int column;

	ConfirmSelectionListener(final MultiSelectDialog dialog,
			final Text[][] textFields,
			final int row,
			final int column) {
		this.dialog = dialog;
		this.textFields = textFields;
		this.row = row;
		this.column = column;
	}

	public final void widgetSelected(final SelectionEvent event) {
		String selectedValues = "";
		for (int i = 0; i < dialog.table.getItemCount(); i++) {
			if (dialog.table.getItems()[i].getChecked()) {
				selectedValues = selectedValues + dialog.table.getItems()[i].getText(0) + "|";
			}
		}
		// Drops the separator left after the last value; e.g. checked A and C build "A|C|", which
		// becomes "A|C".
		if (selectedValues.endsWith("|")) {
			selectedValues = selectedValues.substring(0, selectedValues.length() - 1);
		}
		textFields[row][column].setText(selectedValues);
		dialog.dialog.close();
	}
}

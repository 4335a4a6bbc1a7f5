/*
 * Commits the picker's choice when OK is pressed and then closes the shell. In single mode it
 * writes the selected row's text cut at the first '=', or just closes when no row is selected;
 * otherwise it writes every checked row joined by '|'.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class OkListener extends SelectionAdapter {
	private ItemPickerDialog owner;
	private final boolean singleValue;
	private final Text target;

	OkListener(ItemPickerDialog owner, boolean singleValue, Text target) {
		this.owner = owner;
		this.singleValue = singleValue;
		this.target = target;
	}

	public final void widgetSelected(SelectionEvent event) {
		if (singleValue) {
			final int index = owner.table.getSelectionIndex();
			if (index < 0) {
				owner.shell.close();
				return;
			} // if
			// Only column 0 is read, since the table has one column.
			String text = owner.table.getItems()[index].getText(0);
			if (text.contains("=")) {
				// A value such as 'A01=Steel' keeps only 'A01'; text without '=' is written whole.
				String[] textPair = text.split("=");
				text = textPair[0];
			} // if
			target.setText(text);
			owner.shell.close();
		} else {
			String result = "";
			for (int i = 0; i < owner.table.getItemCount(); i++) {
				if (owner.table.getItems()[i].getChecked()) {
					result += owner.table.getItems()[i].getText(0) + "|";
				} // if
			} // for
			// Drops the trailing separator: checked rows A and C build 'A|C|', which becomes
			// 'A|C'; with nothing checked the result stays empty and the target is cleared.
			if (result.endsWith("|")) {
				result = result.substring(0, result.length() - 1);
			} // if
			target.setText(result);
			owner.shell.close();
		} // if
	}
}

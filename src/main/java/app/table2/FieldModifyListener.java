/*
 * On each text change of a header field, shows the length limit and the current value in the entry
 * group title and marks the form dirty.
 */
package app.table2;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Shows the length limit and the value being typed in the group title.
 */
final class FieldModifyListener implements ModifyListener {
	private TableBuilder parent;
	private final int limit;
	private final int row;
	private final int column;

	FieldModifyListener(TableBuilder parent, int limit, int row, int column) {
		this.parent = parent;
		this.limit = limit;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void modifyText(ModifyEvent event) {
		// Checks whether the widget's toString contains CCombo to decide whether to read the combo
		// or the text at row, column.
		String value = event.widget.toString().contains("CCombo")
				? parent.form.fieldCombos[row][column].getText()
				: parent.form.fieldTexts[row][column].getText();
		parent.form.entryGroup.setText("按<Esc>結束編輯|字串長度限制" + limit + "|" + value);
		parent.form.dirty = true;
	}
}

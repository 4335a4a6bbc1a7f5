/*
 * Handles the lookup button beside a field: it opens a picker chosen by type and target and puts
 * the picked value into the field at row. For "call_id", an "address" target opens AddressPicker,
 * and date or month targets open a date/time dialog near the window's center. Other targets open a
 * quick-select list, and both of these dialogs are read back through DatabaseManager.queryState.
 * "combo" opens the item picker for a single choice and "mcombo" for several.
 */
package app.editor;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.DateTimePickerDialog;
import app.menu.QuickSelectWindow;
import app.picker.AddressPicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

final class LookupSelectionListener extends SelectionAdapter {
	private final QueryWindow owner;
	private final String type;
	private final String target;
	private final Shell shell;
	private final int row;

	LookupSelectionListener(QueryWindow owner, String type, String target,
				Shell shell, int row) {
		this.owner = owner;
		this.type = type;
		this.target = target;
		this.shell = shell;
		this.row = row;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		if (type.equals("call_id")) {
			if (target.equals("address")) {
				AddressPicker.pick(shell, owner.shell, owner.textFields[row]);
			} else if (target.equals("date") || target.equals("date_time")
					|| target.equals("time") || target.equals("month")
					|| target.equals("month_tw")) {
				// For example, bounds x=100, width=800 and height=600 give x = 100 + (800 - 300) /
				// 2 = 350. Math.max keeps the offset from going negative when the width is less
				// than half the height.
				int x = owner.shell.getBounds().x
						+ Math.max(0,
							(owner.shell.getBounds().width
							- owner.shell.getBounds().height / 2) / 2);
				int y = owner.shell.getBounds().y
						+ Math.max(0,
							(owner.shell.getBounds().height
							 - owner.shell.getBounds().height / 2) / 2);
				new Thread(new DateTimePickerDialog(owner.shell, x, y, target,
							 owner.textFields[row].getText())).start();
				// The literal "null" clears the field, an empty value leaves it as it is, and any
				// other value replaces its text.
				String value = DatabaseManager.queryState.getValue();
				if (value.equals("null")) {
					owner.textFields[row].setText("");
				} else if (value.length() > 0) {
					owner.textFields[row].setText(value);
				}
				owner.textFields[row].setFocus();
			} else {
				new Thread(new QuickSelectWindow(owner.shell, target,
					owner.textFields[row].getText())).start();
				// Only the first result is used, and an empty vector leaves the field untouched.
				Vector values = DatabaseManager.queryState.getResults();
				if (values.size() > 0) {
					String value = (String) values.get(0);
					if (value.equals("null")) {
						owner.textFields[row].setText("");
					} else if (value.length() > 0) {
						owner.textFields[row].setText(value);
					}
				}
			}
		} else if (type.equals("combo") || type.equals("mcombo")) {
			boolean singleSelect = type.equals("combo");
			new Thread(new ItemPickerDialog(owner.shell, target,
				owner.textFields[row], singleSelect)).start();
		}
		owner.textFields[row].setFocus();
	}
}

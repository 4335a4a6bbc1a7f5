/*
 * Drives a pair of yes/no buttons for one row. Mode 0 selects the first button and mode 1 the
 * second, clearing the other one, and the row's text field receives the matching code.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ToggleSelectionListener extends SelectionAdapter {
	private final QueryWindow owner;
	private final int mode;
	private final int row;
	private final String options;

	ToggleSelectionListener(QueryWindow owner, int mode, int row, String options) {
		this.owner = owner;
		this.mode = mode;
		this.row = row;
		this.options = options;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		if (mode == 0) {
			owner.yesNoButtons[row][0].setSelection(true);
			owner.yesNoButtons[row][1].setSelection(false);
			// When options contain "0=否,1=是" the codes are "0" and "1", and otherwise they are "N"
			// and "Y". Any other mode only moves focus.
			if (options.contains("0=否,1=是")) {
				owner.textFields[row].setText("0");
			} else {
				owner.textFields[row].setText("N");
			}
		} else if (mode == 1) {
			owner.yesNoButtons[row][1].setSelection(true);
			owner.yesNoButtons[row][0].setSelection(false);
			if (options.contains("0=否,1=是")) {
				owner.textFields[row].setText("1");
			} else {
				owner.textFields[row].setText("Y");
			}
		}
		owner.textFields[row].setFocus();
	}
}

/*
 * Moves focus forward on selection: from a header field to the next enabled one, then into the
 * detail grid's first row, or within the grid through ReportWindow.focusBelow.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NavigationSelectionListener extends SelectionAdapter {

	// 監聽 上下欄及左右欄位按鍵
	private ReportWindow form;

	NavigationSelectionListener(ReportWindow form) {
		this.form = form;
	}

	public final void widgetSelected(SelectionEvent e) {

		if (form.selectedColumn >= 0)// 處理上下欄位
		{
			for (int i = form.selectedColumn + 1; i < form.valueFields.length; i++) {
				if (form.valueFields[i].getEnabled()) {
					form.valueFields[i].setFocus();
					return;
				}
			}

			// Past the last enabled header field, focus goes to detail cell row 0, column 1, and
			// selectedColumn -1 marks that the grid now holds the cursor.
			if (form.detailFields[0][1] != null) {
				form.detailFields[0][1].setFocus();
				form.selectedColumn = -1;
				form.selectedCell = new int[] { 0, 1 };
			}
		} else if (form.detailFields != null && form.selectedCell[0] >= 0 && form.selectedCell[1] >= 0) {
			// 處理上下左右格欄位

			ReportWindow.focusBelow(form.detailFields, form.selectedCell[0], form.selectedCell[1]);
		}
	}
}

/*
 * While owner.busy is set, lets the user pick entries in a dialog and copies them into the unused
 * detail rows of the editor. The form name picks both the dialog and the column layout: d_prd_out
 * uses MenuComboDialog and the shared query details, while d_cust_recomm uses CheckItemPicker and
 * the shared codes. Filling starts at the row given by the count of rows with text in column 1.
 * Each picked entry fills one row, and the form is recalculated afterwards.
 */
package app.bom;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.MenuComboDialog;
import app.menu.CheckItemPicker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class FillDataListener extends SelectionAdapter {
	private RecordEditor owner;
	
	FillDataListener(RecordEditor owner) {
		this.owner = owner;
	}
	
	@Override
    public final void widgetSelected(final SelectionEvent event) {
		if (owner.busy) {
			if (owner.formName.equals("d_prd_out")) {
				new Thread(new MenuComboDialog(owner.window)).start();
				Vector v;
				// The dialog is started on its own thread, and its result is read from
				// DatabaseManager.queryState. Only details that are ready and non-empty are used.
				if (DatabaseManager.queryState.isDetailsReady() && (v = DatabaseManager.queryState.getDetails()).size() > 0) {
					int n = 0;
					// n counts the rows whose column 1 has text and becomes the first row to fill.
					for (int i = 0; i < owner.detailTexts.length; ++i) {
						if (owner.detailTexts[i][1].getText().length() > 0) {
							++n;
						}
					}
					// fill the empty rows after the used ones
					int index = 0;
					// Example: with 10 detail rows, 3 in use and 12 entries, rows 3 to 9 get
					// entries 0 to 6 and the rest are dropped. With 2 entries, rows 3 and 4 are
					// filled and the loop breaks.
					for (int j = n; j < owner.detailTexts.length; ++j) {
						final String[] value = (String[]) v.get(index);
						owner.detailTexts[j][1].setText(value[0]);
						owner.detailTexts[j][2].setText(value[1]);
						owner.detailTexts[j][3].setText(value[2]);
						owner.detailTexts[j][4].setText(value[3]);
						// Columns 4 and 5 both receive the fourth value of the entry.
						owner.detailTexts[j][5].setText(value[3]);
						owner.detailTexts[j][6].setText(value[4]);
						++index;
						if (index >= v.size()) {
							break;
						}
					}
					BomUtil.recalculate(owner.formName, owner.detailFormName, owner.columnDefs, owner.detailColumnDefs, owner.editTexts, owner.detailTexts);
				}
			}
			else if (owner.formName.equals("d_cust_recomm")) {
				new Thread(new CheckItemPicker(owner.window)).start();
				Vector v;
				if (DatabaseManager.queryState.isCodesReady() && (v = DatabaseManager.queryState.getCodes()).size() > 0) {
					int n = 0;
					for (int j = 0; j < owner.detailTexts.length; ++j) {
						if (owner.detailTexts[j][1].getText().length() > 0) {
							++n;
						}
					}
					int index = 0;
					for (int i = n; i < owner.detailTexts.length; ++i) {
						final String[] value = (String[]) v.get(index);
						owner.detailTexts[i][1].setText(value[0]);
						owner.detailTexts[i][2].setText(value[1]);
						// Column 3 gets the fixed text "1" for every picked code rather than a
						// value from the entry.
						owner.detailTexts[i][3].setText("1");
						owner.detailTexts[i][4].setText(value[2]);
						++index;
						if (index >= v.size()) {
							break;
						}
					}
					BomUtil.recalculate(owner.formName, owner.detailFormName, owner.columnDefs, owner.detailColumnDefs, owner.editTexts, owner.detailTexts);
				}
			}
		}
    }
}

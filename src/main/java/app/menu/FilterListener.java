/*
 * Narrows the quick select window's rows to those whose given column contains the search text. It
 * replaces the window's current row list and redraws the table with the filter text and column.
 */
package app.menu;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class FilterListener extends SelectionAdapter {

	// 類別變數宣告區
	private QuickSelectWindow owner;
	private final Text searchText;
	private final int column;
	
	// 建構子
	FilterListener(QuickSelectWindow owner, Text searchText, int column) {
		this.owner = owner;
		this.searchText = searchText;
		this.column = column;
	}	
	
	// 建立作業進入點
	public final void widgetSelected(SelectionEvent event) {
		String filter;
		// An empty search text does nothing and leaves the current rows shown; the match is a
		// case-sensitive substring test on that one column.
		if ((filter = searchText.getText()).length() > 0) {
			String[] data;
			Vector kw = new Vector();
			for (int i = 0; i < owner.allRows.size(); i++) {
				data = ((String[]) owner.allRows.get(i));
				if (data[column].contains(filter)) {
					kw.addElement(data);
				}
			}
			owner.rows = kw;
			owner.fillTable(filter, column);
		}
		
	}
	
}

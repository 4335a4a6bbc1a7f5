/*
 * Clears the check box on every row of the editor's main table when the bound control is selected;
 * which rows are selected is left as it is.
 */
package app.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeselectAllAdapter extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	
	DeselectAllAdapter(RecordEditor editor){
		this.editor = editor;
	}
	
	public final void widgetSelected(SelectionEvent e) {
		for (int i = 0; i < editor.mainTable.getItemCount(); i++) {
			editor.mainTable.getItems()[i].setChecked(false);
		}
	}
}

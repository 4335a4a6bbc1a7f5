/*
 * Flips the check box on every row of the editor's main table when the bound control is selected,
 * so checked rows become unchecked and unchecked rows become checked.
 */
package app.editor2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

final class InvertSelectionAdapter extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	
	InvertSelectionAdapter(RecordEditor editor){
		this.editor = editor;
	}
	
	public final void widgetSelected(SelectionEvent e) {
		for (int i = 0; i < editor.mainTable.getItemCount(); i++) {
			TableItem[] child = editor.mainTable.getItems();
			// invert the check box
			editor.mainTable.getItems()[i].setChecked(child[i]
					.getChecked() == true ? false : true);
		}
	}
}

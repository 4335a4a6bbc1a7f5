/*
 * Flips the check state of every row in the owner's main table when its button is pressed: checked
 * rows become unchecked and unchecked rows become checked.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
     * 主表格反向選取按鈕。
     */
    final class InvertSelectionAdapter extends SelectionAdapter {
        private DataEntryWindow owner;

		InvertSelectionAdapter(DataEntryWindow owner) {
	        super();
	        this.owner = owner;
		}

		@Override
        public final void widgetSelected(SelectionEvent event) {
            for (int i = 0; i < owner.mainTable.getItemCount(); i++)
               owner.mainTable.getItems()[i].setChecked(!owner.mainTable.getItems()[i].getChecked());
        }
    }

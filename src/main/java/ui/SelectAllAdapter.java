/*
 * Checks the box of every row in the owner's main table when its button is pressed; row selection
 * and the loaded detail data are left unchanged.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
     * 主表格全選按鈕。
     */
    final class SelectAllAdapter extends SelectionAdapter {
        private DataEntryWindow owner;

		SelectAllAdapter(DataEntryWindow owner) {
	        super();
	        this.owner = owner;
		}

		@Override
        public final void widgetSelected(SelectionEvent event) {
            for (int i = 0; i < owner.mainTable.getItemCount(); i++)
               owner.mainTable.getItems()[i].setChecked(true);
        }
    }

/*
 * Unchecks every row of the owner's main table when its button is pressed; selection and loaded
 * data are left alone, and only the check boxes change.
 */
package ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
     * 主表格全不選按鈕。
     */
    final class ClearAllAdapter extends SelectionAdapter {
        private DataEntryWindow owner;

		ClearAllAdapter(DataEntryWindow owner) {
	        super();
	        this.owner = owner;
		}

		@Override
        public final void widgetSelected(SelectionEvent event) {
            for (int i = 0; i < owner.mainTable.getItemCount(); i++)
               owner.mainTable.getItems()[i].setChecked(false);
        }
    }

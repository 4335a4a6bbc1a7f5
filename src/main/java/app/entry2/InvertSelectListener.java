package app.entry2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

/** 反向選: the check of every row of the master table turned over. */
final class InvertSelectListener extends SelectionAdapter {

    private RecordEditor form;

    InvertSelectListener(RecordEditor form) {
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent e) {
        for (int i = 0; i < form.masterTable.getItemCount(); i++) {
            TableItem item = form.masterTable.getItems()[i];
            item.setChecked(!item.getChecked());
        }
    }
}

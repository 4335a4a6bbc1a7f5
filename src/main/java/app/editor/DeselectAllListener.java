/*
 * Clears the check box of every row in the form's table when the bound control is selected,
 * leaving the highlighted row selection as it is.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeselectAllListener extends SelectionAdapter {
    private QueryWindow form;
    DeselectAllListener(QueryWindow form)
    {
        this.form = form;
    }
    public final void widgetSelected(SelectionEvent e)
    {
        // 全不選
        for(int ii=0; ii<form.table.getItemCount(); ii++)
        {
            form.table.getItems()[ii].setChecked(false);
        }
    }
}

/*
 * Sets the check box of every row in the form's table when the bound control is selected, leaving
 * the highlighted row selection unchanged.
 */
package app.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectAllListener extends SelectionAdapter {
    private QueryWindow form;
    SelectAllListener(QueryWindow form)
    {
        this.form = form;
    }
    public final void widgetSelected(SelectionEvent e)
    {
        // 全選
        for(int ii=0; ii<form.table.getItemCount(); ii++)
        {
            form.table.getItems()[ii].setChecked(true);
        }
    }
}

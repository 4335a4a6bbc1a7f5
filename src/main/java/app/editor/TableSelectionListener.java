/*
 * When the table's row selection changes, reads the first selected row's key values, remembers its
 * index and refreshes the form's fields from data reloaded for those keys.
 */
package app.editor;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableSelectionListener implements Listener{
    
    private QueryWindow form;
    TableSelectionListener(QueryWindow form)
    {
        this.form = form;
    }
    public final void handleEvent(Event event) {

        // Check box toggles arrive with detail CHECK and must not reload the edit fields.
        if( event.detail == SWT.CHECK ){
            return;
        }

        TableItem [] itms = form.table.getSelection();

        if( itms.length>0 )
        {	
            // 查詢 所有 key
            Vector key_columns = DbUtil.getKeyColumns(form.columnDefs);
            form.selectedRowData = new Vector();
            for(int ii=0; ii<key_columns.size(); ii++){
                // Entry 4 of each key column holds the table column index whose cell text supplies
                // that key's value.
                form.selectedRowData.add(itms[0].getText(Integer.valueOf(
                        ((String[])key_columns.get(ii))[4]
                        ).intValue()) );
            }
            form.selectedRow = form.table.getSelectionIndex();

            // 初始化資料
            form.results = DbUtil.loadColumnDescriptors(form.conn, form.queryName, form.columnDefs, form.selectedRowData);
            form.refreshFields();
        }
    }
}

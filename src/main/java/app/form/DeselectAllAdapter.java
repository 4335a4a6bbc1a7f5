/*
 * Clears the check box of every row in the form's main table when the bound control is selected,
 * walking the rows by index up to the current item count.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 全不选监听器
final class DeselectAllAdapter extends SelectionAdapter {
    // 窗体
    private ReportWindow form;
    
    // 構造函數
    DeselectAllAdapter(ReportWindow form){
        super();
        this.form = form;
    }


    public final void widgetSelected(SelectionEvent event0){
        for (int i=0; i < form.mainTable.getItemCount(); i++)
            form.mainTable.getItems()[i].setChecked(false);
    }

}

/*
 * Flips the check box of every row in the form's main table when the bound control is selected, so
 * checked rows become unchecked and unchecked rows become checked.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 反选監聽器
final class InvertSelectionAdapter extends SelectionAdapter { 	
    // 窗體
    private ReportWindow form;
    
    // 構造函數
    InvertSelectionAdapter(ReportWindow form){
        super();
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent event0){
        for (int i=0; i < form.mainTable.getItemCount(); i++)
            form.mainTable.getItems()[i].setChecked(!(form.mainTable.getItems()[i].getChecked()));
    }

}

/*
 * Handles the confirm button of a QueryWindow record form by validating every input field, saving
 * the record and refreshing the form. Each text field is checked by its column definition's type,
 * key flag and optional linked table, and the user may go back to editing at the first bad field.
 * For the d_operator query, two fields are encrypted first. The form then leaves edit mode, saves,
 * and on success re-queries its rows and reselects the saved record.
 */
package app.editor;

import java.util.Vector;

import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

/** 按下 確認
 */
final class ValidateSaveListener extends SelectionAdapter {
    /**
     * Shared form whose fields, column definitions, connection and selection are read and replaced
     * here.
     */
    private QueryWindow form;
    ValidateSaveListener(QueryWindow form)
    {
        this.form = form;
    }
    /** 按下 確認
     * 
     */
    public final void widgetSelected(SelectionEvent e)
    {
        boolean result = true;
        
        // Field ii pairs with columnDefs entry ii: index 1 is the data type, 2 the caption, 10 the
        // key flag ("y") and 13 the linked table name.
        for(int ii=0; ii<form.textFields.length; ii++){
            String data_type = ((String[])form.columnDefs.get(ii))[1];
            String caption = ((String[])form.columnDefs.get(ii))[2];
            String linked_table = ((String[])form.columnDefs.get(ii))[13];
            boolean is_key = ((String[])form.columnDefs.get(ii))[10].equals("y")?true:false;
            
            if(!verifyInputData(form.shell, data_type, form.textFields[ii].getText(), caption, is_key))
            {
                // Choosing to keep editing focuses the bad field and returns, so the form stays in
                // edit mode and nothing is saved; declining marks the save as cancelled and skips
                // the remaining fields.
                if(MessageDialogs.confirm(form.shell, "是否繼續編輯 ?"))
                {
                    form.textFields[ii].setFocus();
                    return;
                }
                result = false;
                break;
            }
            
            // 共用資料表 需要檢查是否存在
            if(linked_table.length()>0){
               // A null lookup means the typed value was not found in the linked table.
               if( DbUtil.queryFieldValue(form.conn, linked_table, form.textFields[ii].getText())==null){
                   if(MessageDialogs.confirm(form.shell, caption + " => "+form.textFields[ii].getText()+"\n\n不正確 ,是否繼續編輯 ?"))
                   {
                       form.textFields[ii].setFocus();
                       return;
                   }
                   result = false;
                   break;
               }
            }            
        }
        
        if(form.queryName.equals("d_operator")){
            // 更改密碼 加密
            String key = form.textFields[0].getText(); // 用 帳號當key

            // Fields 2 and 3 are encrypted with the account in field 0 as the key, and the results
            // are written back into the fields before the save reads them.
            for(int i=2; i<=3; i++){
                String value = form.textFields[i].getText();
                try{
                    value = DbUtil.encryptAes( key, value , false);
                }
                catch (Exception ee)
                {
                }
                form.textFields[i].setText(value);
            }
            
        }

        // Edit mode ends whether or not the save runs below.
        form.setEditMode (false);

        // 更新DB     
        if(result)
        {	
            Vector key_values = DbUtil.saveRecord(form.shell, form.conn, form.queryName, form.columnDefs, form.selectedRowData, form.textFields, form.mode);
            		
            // An empty result vector means the saved row's keys are unknown, so the table and
            // selection are left as they were.
            if( key_values.size()>0 )
            {
                // 重查資料
                form.rows = DbUtil.runWithProgress(form.conn, form.queryName, form.columnDefs, form.whereClause);

                // The saved keys become the selection before loadColumnDescriptors runs, so the
                // reloaded detail matches the saved record.
                form.selectedRowData = key_values;
                form.results = DbUtil.loadColumnDescriptors(form.conn, form.queryName, form.columnDefs, form.selectedRowData);

                form.refreshTable();
            }
        }
        
        // Runs on every path that did not return for further editing.
        form.refreshFields();
    }

    /** 依 欄位型態 檢查 輸入資料
     */
    private static boolean verifyInputData(Shell shell, String data_type, String value, String caption, boolean is_key)
    {
        // An empty key field fails before any type check, while an empty non-key field goes on to
        // the type checks.
        if(value.length()==0 && is_key){
            MessageDialogs.showInfo(shell, caption + " 必須輸入資料!!", true);
            return false;
        }
        if(data_type.equals("void")){
            // The value must be a substring of "0-1", so "0" and "1" pass and "2" fails.
            if(!"0-1".contains(value)){
                MessageDialogs.showInfo(shell, caption + " 此欄位值 只能 設定 0 或 1", true);
                return false;
            }
            return true;
        }
        if(data_type.equals("uid")){
            if(!DbUtil.isValidUniformNumber(value)){
                MessageDialogs.showInfo(shell, caption + " " + value + " 統一編號檢核碼錯誤!!", true);
                return false;
            }
            return true;
        }
        if(data_type.equals("tran_time") || data_type.equals("void_time")){
            if(!DbUtil.isValidDateTime(value)){
                MessageDialogs.showInfo(shell, caption + " " + value + " 日期時間檢查錯誤!!", true);
                return false;
            }
            return true;
        }
        if(data_type.equals("month")){
            if(!DbUtil.isValidYearMonth(value)){
                MessageDialogs.showInfo(shell, caption + " " + value + " 月份檢查錯誤!!", true);
                return false;
            }
            return true;
        }
        // Only the "date" type is checked here, and any other type passes unchecked.
        if(data_type.equals("date") && !DbUtil.isValidDate(value)){
            MessageDialogs.showInfo(shell, caption + " " + value + " 日期檢查錯誤!!\n", true);
            return false;
        }
        return true;
    }
}

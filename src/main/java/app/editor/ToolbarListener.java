/*
 * Dispatches each toolbar click on the text of the clicked item: reloading data, moving the
 * selected row, adding, deleting, exporting or closing. Every branch ends in a return, so only the
 * first matching label runs. Navigation branches compute form.selectedRow, clamp it to the table
 * bounds and pass it to form.selectRow. Reload paths rerun the query into form.rows, rebuild
 * form.results from form.selectedRowData, and then redraw the fields and the table. Adding clears
 * and enables the edit fields, switches on edit mode and sets form.mode for the later save step.
 */
package app.editor;

import java.util.Vector;

import app.common.DatabaseManager;

import app.menu.ConditionInputDialog;

import app.common.ExcelExporter2;

import app.common.LoginDialog;

import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarListener extends SelectionAdapter {
    private QueryWindow form;
    private final ToolItem item;
    private final String title;
    ToolbarListener(QueryWindow form, ToolItem item, String title) {
        this.form = form;
        this.item = item;
        this.title = title;
    }
    /**
     * 工具列 選項
     *  整理, 往上, 往下, 上頁, 下頁, 前端, 末端, 新增, 刪除, 轉檔, 離開
     */
    public final void widgetSelected(SelectionEvent e)
    {	
        // 整理 reruns the query with the current where clause and reloads field data for the
        // previously selected keys, then redraws both the fields and the table.
        if( item.getText().equals("整理"))
        {
            // 重新查詢資料 
            form.rows = DbUtil.runWithProgress(form.conn, form.queryName, form.columnDefs, form.whereClause);

            form.results = DbUtil.loadColumnDescriptors(form.conn, form.queryName, form.columnDefs, form.selectedRowData);

            form.refreshFields();
            form.refreshTable();
            return;
        }

        if( item.getText().equals("往上")){
            // For example, selection index 5 becomes 4. Index 0, or -1 when nothing is selected,
            // gives a negative value that is clamped to the first row.
            int select_index = form.table.getSelectionIndex();
            form.selectedRow = select_index - 1;
            if( form.selectedRow<=0 ) form.selectedRow = 0;
            form.selectRow(form.selectedRow);
            return;
        }

        if( item.getText().equals("往下")){
            int select_index = form.table.getSelectionIndex();
            form.selectedRow = select_index + 1;
            // On the last row the index stays there; for example, row 9 of 10 rows stays 9.
            if( form.selectedRow >= form.table.getItemCount() ) form.selectedRow = form.table.getItemCount()-1;
            form.selectRow(form.selectedRow);
            return;
        }

        if( item.getText().equals("上頁")){
            int select_index = form.table.getSelectionIndex();
            // With pageSize 10 and index 15 this selects row 6; any result at or below 0 becomes
            // 0.
            form.selectedRow = select_index -form.pageSize + 1;
            if( form.selectedRow<=0 ) form.selectedRow = 0;
            form.selectRow(form.selectedRow);
            return;
        }

        if( item.getText().equals("下頁")){
            int select_index = form.table.getSelectionIndex();
            // With pageSize 10 and index 15 the target is 24, which is clamped to the last row
            // when the table has fewer rows.
            form.selectedRow = select_index + form.pageSize - 1;
            if( form.selectedRow >= form.table.getItemCount() ) form.selectedRow = form.table.getItemCount()-1;
            form.selectRow(form.selectedRow);
            return;
        }

        if( item.getText().equals("前端")){
            form.selectedRow = 0;
            form.selectRow(form.selectedRow);
            return;
        }

        if( item.getText().equals("末端"))
        {
            // An empty table would give -1, so row 0 is used instead.
            if( (form.table.getItemCount()-1)<0 )
                form.selectedRow = 0;
            else
                form.selectedRow = form.table.getItemCount()-1;
            form.selectRow(form.selectedRow);
            return;
        }
        
        // 新增 資料
        if( item.getText().equals("新增"))
        {
            // For d_safe, adding collects a product id range and runs
            // ExchangeReport.runSafeLoadDialog instead of opening blank edit fields.
            if(form.queryName.equals("d_safe"))
            {
                Vector dialog_fields;
                // 產生 參數輸入表單
                dialog_fields = new Vector();
                dialog_fields.addElement( new String[] { "起始產品編號", "15", "", "prd_id"});    
                dialog_fields.addElement( new String[] { "結束產品編號", "15", "", "prd_id"});                 

                // The dialog runs as a Runnable on its own thread, and its answers are then read
                // from DatabaseManager.queryState.
                new Thread(new ConditionInputDialog(form.shell, "",
                                                dialog_fields, "估算安全量 "+DatabaseManager.configHolder.getPeriod() )).start();

                // 確認 輸入
                if(DatabaseManager.queryState.isRowsReady())
                {
                    Vector valuse = DatabaseManager.queryState.getRows();
                    String month = DatabaseManager.config.getCurrentStationId();
                    String station_id = DatabaseManager.configHolder.getPeriod();
                    String start_prd_id = "";
                    String end_prd_id = "";
                    
                    // Only a reply with exactly two values fills the range; otherwise both ids
                    // stay empty and nothing runs.
                    if(valuse.size()==2){
                        start_prd_id = (String)valuse.get(0);
                        end_prd_id = (String)valuse.get(1);
                    }

                    if(start_prd_id.length()>0 && end_prd_id.length()>0){

                        // 執行 安全量 動作
                        if(ExchangeReport.runSafeLoadDialog( month, station_id, start_prd_id, end_prd_id))
                        {
                            // After a successful run the query is rerun, and key values are
                            // re-read from the table row at the previous selection index so that
                            // row position is selected again.
                            form.selectedRow = form.table.getSelectionIndex();
                            
                             // 重新查詢資料 
                            form.rows = DbUtil.runWithProgress(form.conn, form.queryName, form.columnDefs, form.whereClause);

                            form.selectedRowData = DbUtil.getTableRowValues(form.columnDefs, form.table, form.selectedRow );
                            form.results = DbUtil.loadColumnDescriptors(form.conn, form.queryName, form.columnDefs, form.selectedRowData);
                            
                            // 重新顯示
                            form.refreshTable();
                            form.selectRow(form.selectedRow);
                        }
                    }
                }
            }
            else
            {
                // For d_operator a login dialog must yield an authorized user; an empty user name
                // cancels the add.
                if(form.queryName.equals("d_operator"))
                {
                    new Thread(new LoginDialog(form.shell, true)).start(); // 密碼登入驗證
                   
                   // 取消 選擇 
                   if(DatabaseManager.config.getAuthorizedUser().length()==0) return;
                }
                
                // 新資料
                String name = form.queryName;
                // Holds pairs of column name and default text, matched against entry 1 of each
                // column definition.
                Vector default_values = new Vector();
                
                // 預先 產生一些 資料
                if(name.equals("d_safe"))
                {
                    default_values.addElement(new String[] { "station_id", DatabaseManager.config.getCurrentStationId() } );
                    default_values.addElement(new String[] { "month",      DbUtil.currentMonth() } );
                }
                
                for(int ii=0; ii<form.columnDefs.size();ii++)
                {
                    String[] columnDef = (String[])form.results.get(ii);
                    // Entry 4 of a column definition is read as the field's maximum text length.
                    int maxLength = Integer.valueOf(((String[])form.columnDefs.get(ii))[4]).intValue();  // 欄位內容長度
                    form.textFields[ii].setText("");
                    form.textFields[ii].setEnabled(true);
                    
                    // 預設欄位內容
                    for(int iii=0;iii<default_values.size();iii++)
                    {
                        String[] column_value = (String[])default_values.get(iii);    // 預設欄位內容
                        if(((String[])form.columnDefs.get(ii))[1].equals(column_value[0]))
                        {
                            form.textFields[ii].setText(column_value[1]);
                            break;
                        }
                    }
                    
                    // 可 直接 勾選 的欄位
                    if( form.yesNoButtons[ii][0]!=null)
                    {
                        form.yesNoButtons[ii][0].setSelection(true);
                        form.yesNoButtons[ii][1].setSelection(false);
                        form.textFields[ii].setTextLimit(1);
                    }
                    else
                        form.textFields[ii].setTextLimit(maxLength);
                    
                    // 有 查詢資料 的欄位 顯示 查詢按鈕
                    if( form.yesNoButtons[ii][0]==null && columnDef[4].length()>0)
                        form.lookupButtons[ii].setVisible(true);
                    else
                        form.lookupButtons[ii].setVisible(false);
                }
                
                form.setEditMode(true);
                
                // 游標定在 第一欄
                form.textFields[0].setFocus();
                
                // form.mode is passed to DbUtil.saveRecord when the edit is confirmed, marking the
                // fields as a new record.
                form.mode = "新增";
            }
            return;
        }	 


        // 刪除
        if( item.getText().equals("刪除") && form.table.getItemCount()>0)
        {	
            // 確定刪除
            if(DbUtil.deleteCheckedRows(form.shell, form.conn, form.queryName, form.columnDefs, form.table))
            {
                form.selectedRow = form.table.getSelectionIndex();

                // 重新查詢資料 
                form.rows = DbUtil.runWithProgress(form.conn, form.queryName, form.columnDefs, form.whereClause);

                form.selectedRowData = DbUtil.getTableRowValues(form.columnDefs, form.table, form.selectedRow );
                form.results = DbUtil.loadColumnDescriptors(form.conn, form.queryName, form.columnDefs, form.selectedRowData);
                // 重新顯示
                form.refreshTable();
                form.selectRow(form.selectedRow);
            }
            return;
        }

        // 轉檔
        if( item.getText().equals("轉檔"))
        {	
            // Export to an .xls file happens only after the user confirms, and uses the title
            // given to the constructor.
            if( MessageDialogs.confirm(form.shell, "是否要將資料庫檔案轉成excel(.xls)格式  ?"))
            {
                ExcelExporter2.exportTable(form.shell, form.conn, form.queryName, form.columnDefs, form.table, title);
            }
            return;
        }

        // 離開
        if( item.getText().equals("離開"))
        {	
            form.shell.close();
            return;
        }
    }
}

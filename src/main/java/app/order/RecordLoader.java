/*
 * All the work happens in the constructor, which sets owner.editing and sizes detailTexts and
 * detailCombos to the table's rows by columns. It then maps table columns to field definitions and
 * asks StatusUpdater.createCell to build each mapped cell. If a focus cell was requested and no
 * createCell call reports taking focus, focusNext moves on from that position.
 */
package app.order;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 訂單細項表格編輯器建立工作。
 *
 * <p>為訂單細項表格 (summaryTable) 每一列自第 1 欄起建立輸入文字框（第 0 欄為序號），
 * 欄位依 detailDefs 自 seq 欄起對應；有對應資料表的欄位之後一欄為唯讀的說明欄。
 * 加上輸入監聽器，進入編輯狀態，並將輸入焦點移到指定的儲存格。</p>
 *
 * @see StatusUpdater#createCell
 */
final class RecordLoader extends Thread implements Runnable {
    /** 關聯的訂單編輯視窗 */
    OrderEditWindow owner;

    /**
     * 建立訂單細項表格的編輯器。
     *
     * @param owner    關聯的訂單編輯視窗
     * @param focusRow 取得焦點的列（-1 表示不指定）
     * @param focusCol 取得焦點的欄（-1 表示不指定）
     */
    RecordLoader(OrderEditWindow owner, int focusRow, int focusCol) {
        this.owner = owner;
        // Edit mode is marked before any cell is built.
        owner.editing = true;
        Table table = owner.summaryTable;
        int columns = table.getColumnCount();
        // Both arrays are replaced on every build; column 0 and columns without a definition keep
        // null slots.
        owner.detailTexts = new Text[table.getItemCount()][columns];
        owner.detailCombos = new CCombo[table.getItemCount()][columns];

        // 表格欄位對應的欄位定義；說明欄標記為唯讀
        String[][] defs = new String[columns][];
        boolean[] editable = new boolean[columns];
        int col = 0;
        // Definitions are taken from the seq entry onward, and the seq definition lands in column
        // 0, which gets no editor. The next definition goes to column 1, and if its entry 13 is
        // non-empty, column 2 repeats it as a read-only description.
        for (int i = RecordDao.indexOfColumn(owner.detailDefs, "seq"); i < owner.detailDefs.size() && col < columns; i++) {
            String[] def = (String[]) owner.detailDefs.get(i);
            defs[col] = def;
            editable[col] = true;
            col++;
            // The col < columns check keeps the description column inside the table.
            if (def[13].length() > 0 && col < columns) {
                defs[col] = def;
                editable[col] = false;
                col++;
            }
        }

        boolean focused = false;
        for (int row = 0; row < owner.detailTexts.length; row++) {
            TableItem item = table.getItem(row);
            for (int c = 1; c < columns; c++) {
                // Columns past the last mapped definition stay null and get no editor.
                if (defs[c] == null) {
                    continue;
                }
                // Only the requested cell is asked to take focus, and |= keeps focused true once
                // any call reports it.
                focused |= StatusUpdater.createCell(owner, table, owner.detailTexts, owner.detailCombos, item, defs[c], row, c,
                        editable[c], row == focusRow && c == focusCol);
            }
        }
        // When a focus cell was given but no call reported focus, focusNext moves on from that
        // cell.
        if (focusRow >= 0 && focusCol >= 0 && !focused) {
            owner.focusNext(owner.detailTexts, owner.detailCombos, focusRow, focusCol);
        }
    }
}

/*
 * In edit mode, opens a picker chosen by queryName and writes the picked rows into the detail text
 * grid, starting after the rows already filled. For d_prd_out the picked rows come from queryState
 * details, and for d_cust_recomm from queryState codes. After filling, the order amounts are
 * recalculated. Any other query name, or edit mode being off, does nothing.
 */
package app.order;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.MenuComboDialog;
import app.menu.CheckItemPicker;

import app.entry.RecordManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 從清單填入監聽器。
 *
 * <p>在編輯模式下，根據目前的查詢類型從清單中填入明細資料。
 * 支援兩種類型的清單填入：</p>
 * <ul>
 *   <li><b>d_prd_out：</b>開啟 {@link MenuComboDialog}，填入品項至尾端</li>
 *   <li><b>d_cust_recomm：</b>開啟 {@link RecommendDialog}，填入品項至尾端</li>
 * </ul>
 *
 * <p>填入策略：先計算明細中第 2 欄非空的行數，
 * 再從對話框結果的第一行開始，逐行填入其後的明細行。</p>
 *
 * @see MenuComboDialog
 * @see RecommendDialog
 * @see RecordManager#recalculateAmounts
 */
final class FillFromListListener extends SelectionAdapter {
    /** 父訂單編輯視窗 */
    private OrderEditWindow owner;

    /**
     * 建構從清單填入監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    FillFromListListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    /**
     * 選項選取事件處理器。
     *
     * <p>依查詢類型開啟對應的對話框，取得使用者選取的清單後填入明細。
     * 填入完成後呼叫 {@link RecordManager#recalculateAmounts} 重新計算金額。</p>
     */
    public final void widgetSelected(SelectionEvent evt) {
        // This if has no braces, so both query-name branches sit inside it and run only in edit
        // mode.
        if ( owner.editing)
            if (owner.queryName.equals( "d_prd_out")) {
                new Thread( new MenuComboDialog( owner.shell)).start();
                Vector rows;
                if (DatabaseManager.queryState.isDetailsReady() && (rows = DatabaseManager.queryState.getDetails()).size() > 0) {
                    //
                    // 計算目前已有資料的明細行數
                    //
                    int count = 0;
                    int index = 0;
                    while (index < owner.detailTexts.length) {
                        if (owner.detailTexts[index][1].getText().length() > 0)
                            count++;
                        index++;
                    }
                    // i walks the detail rows and j walks the picked rows. The loop stops at the
                    // end of the grid or after the last picked row. For example, 10 grid rows, 7
                    // filled and 5 picked fills rows 7 to 9 from picks 0 to 2, and the remaining
                    // two picks are not written.
                    for (int i = count , j = 0; i < owner.detailTexts.length; i++, j++) {
                        String[] cells = (String[]) rows.get( j);
                        // Each picked row must have at least five cells. Cell 3 is written into
                        // both column 4 and column 5.
                        owner.detailTexts[i][1].setText( cells[0]);
                        owner.detailTexts[i][2].setText( cells[1]);
                        owner.detailTexts[i][3].setText( cells[2]);
                        owner.detailTexts[i][4].setText( cells[3]);
                        owner.detailTexts[i][5].setText( cells[3]);
                        owner.detailTexts[i][6].setText( cells[4]);
                        //
                        // 清單已全部填入
                        //
                        if (j + 1 >= rows.size())
                            break;
                    }
                    //
                    // 計算合計金額
                    //
                    RecordManager.recalculateAmounts(owner.queryName , owner.detailQueryName , owner.columnDefs , owner.detailDefs , owner.fieldTexts , owner.detailTexts);
                }
            } else if (owner.queryName.equals( "d_cust_recomm")) {
                // For d_cust_recomm the picker's results are read from queryState codes instead of
                // details.
                new Thread( new CheckItemPicker( owner.shell)).start();
                Vector rows;
                if (DatabaseManager.queryState.isCodesReady() && (rows = DatabaseManager.queryState.getCodes()).size() > 0) {
                    //
                    // 計算目前已有資料的明細行數
                    //
                    int count = 0;
                    int index = 0;
                    while (index < owner.detailTexts.length) {
                        if (owner.detailTexts[index][1].getText().length() > 0)
                            count++;
                        index++;
                    }
                    for (int i = count , j = 0; i < owner.detailTexts.length; i++, j++) {
                        // Here each picked row needs only three cells. Column 3 is always set to
                        // "1", and columns 5 and 6 are left as they were.
                        String[] cells = (String[]) rows.get( j);
                        owner.detailTexts[i][1].setText( cells[0]);
                        owner.detailTexts[i][2].setText( cells[1]);
                        owner.detailTexts[i][3].setText( "1");
                        owner.detailTexts[i][4].setText( cells[2]);
                        //
                        // 清單已全部填入
                        //
                        if (j + 1 >= rows.size())
                            break;
                    }
                    //
                    // 計算合計金額
                    //
                    RecordManager.recalculateAmounts(owner.queryName , owner.detailQueryName , owner.columnDefs , owner.detailDefs , owner.fieldTexts , owner.detailTexts);
                }
            }
    }
}

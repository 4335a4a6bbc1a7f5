/*
 * Works out which field-table cell a mouse event hit by checking each column's bounds, row by row,
 * starting at the top visible row. A hit in column 2, when the main table has rows and editing is
 * off, checks the void status and the required fields and can ask for a login. It then starts the
 * StatusUpdater and RecordLoader threads and turns edit mode off. Mode 2 ignores every hit.
 */
package app.order;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * 訂單欄位表格儲存格點擊監聽器。
 *
 * <p>處理訂單欄位表格（field table）中儲存格的點擊事件。
 * 模式 2 時不做任何處理；其他模式下，僅在點擊欄位索引 2
 * 且訂單表格有資料時執行：</p>
 * <ol>
 *   <li>檢查訂單是否已作廢（條件未通過時中斷）</li>
 *   <li>驗證欄位必填資訊（{@link RecordDao#validateRequiredFields}）</li>
 *   <li>若需要，先進行操作者登入，未登入則中斷</li>
 *   <li>啟動狀態更新與記錄讀取執行緒</li>
 *   <li>關閉編輯模式</li>
 * </ol>
 *
 * @see OrderEditWindow#fieldTable
 */
final class TableClickListener implements Listener {
    /** 父訂單編輯視窗 */
    private OrderEditWindow owner;
    /** 儲存格模式（2 = 不處理點擊） */
    private final int mode;
    /** 是否需先登入操作人員 */
    private final boolean hasAction;

    /**
     * 建構表格點擊監聽器。
     *
     * @param owner     父訂單編輯視窗
     * @param mode      儲存格模式（2 = 不處理點擊）
     * @param hasAction 是否需先登入操作人員
     */
    TableClickListener(OrderEditWindow owner, int mode, boolean hasAction) {
        this.owner = owner;
        this.mode = mode;
        this.hasAction = hasAction;
    }

    /**
     * 處理儲存格點擊事件。
     *
     * <p>尋找被點擊的儲存格，依據欄位索引與模式決定後續動作。</p>
     */
    public final void handleEvent(Event evt) {
        //
        // 已進入編輯模式
        //
        if ( owner.editing)
            return;  
        // The client area is used only to find where the visible rows end, so the scan can stop
        // there.
        Rectangle clientArea = owner.fieldTable.getClientArea();
        Point pt = new Point( evt.x , evt.y);
        // Rows above the top index are scrolled out of view, so the scan starts at the first
        // visible row.
        int index = owner.fieldTable.getTopIndex();
        while (index < owner.fieldTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = owner.fieldTable.getItem( index);
            for (int i = 0; i < owner.fieldTable.getColumnCount(); i++) {
                Rectangle rect = item.getBounds( i);
                //
                // 取得 點選 的儲存格
                //
                if (rect.contains( pt)) {
                    // In mode 2 a hit on any cell ends handling at once.
                    if (mode == 2)   // 此模式不處理點選
                        return;
                    //
                    // 點選欄位索引 2 且訂單表格有資料
                    //
                    if (i == 2 && owner.mainTable.getItemCount() > 0) {
                        //
                        // 已作廢訂單禁止編輯
                        //
                        if (!owner.checkNotVoided()) 
                            return;
                        //
                        // 檢查必填欄位
                        //
                        if (RecordDao.validateRequiredFields(owner.shell , owner.queryName , owner.columnDefs , owner.fieldTable)) {
                            //
                            // 需要時先登入操作人員，未登入則中斷
                            //
                            if (hasAction) {
                                // When hasAction is set, the login dialog runs first, and an empty
                                // authorized user afterwards stops the action.
                                new Thread( new LoginDialog( owner.shell , true)).start();
                                if (DatabaseManager.config.getAuthorizedUser().length() == 0) 
                                    return;
                            }
                            //
                            // 執行狀態更新
                            //
                            new Thread( new StatusUpdater(owner , index , i)).start();
                            //
                            // 讀取記錄
                            //
                            new Thread( new RecordLoader(owner , -1 , -1)).start();
                            //
                            // 關閉編輯模式
                            //
                            owner.setEditMode( false);
                        }
                    }
                    // The break ends only the column loop. A hit on column 0 returns at the
                    // visibility check below, because no column has set visible yet.
                    break;
                }
                if ( !visible && rect.intersects( clientArea)) 
                    visible = true;
            }
            // A row none of whose cells touch the client area marks the end of the visible rows,
            // so the scan stops there.
            if ( !visible) 
                return;
            index++;
        }
    }
}

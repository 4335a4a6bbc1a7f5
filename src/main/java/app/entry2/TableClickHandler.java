/*
 * Handles mouse clicks on the editor's edit table, and ignores them while the editing flag is set.
 * The clicked cell is found by scanning the visible rows. A click in column 2, with master rows
 * present, runs the save check and required-field validation and optionally starts a login dialog.
 * It then starts threads that refresh the clicked edit row and the detail data, and leaves edit
 * mode.
 */
package app.entry2;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * 滑鼠按鈕事件。
 */
final class TableClickHandler implements Listener {
    
    private RecordEditor window;
    /**
     * With mode 2, a hit on any cell ends the handler without further action.
     */
    private final int mode;
    /**
     * When true, a login dialog is started before the refresh, and the click is dropped if no
     * authorised user name is set.
     */
    private final boolean verify;

    TableClickHandler(final RecordEditor recordEditor, final int mode, final boolean verify) {
        this.window = recordEditor;
        this.mode = mode;
        this.verify = verify;
    }
    
    public final void handleEvent(final Event event) {
        if (window.editing)
            return;
        final Rectangle clientArea = window.editTable.getClientArea();
        final Point point = new Point(event.x, event.y);
        // The scan starts at the top visible row and goes down until a row lies wholly outside the
        // client area.
        int index = window.editTable.getTopIndex();
        while (index < window.editTable.getItemCount()) {
            boolean visible = false;
            final TableItem item = window.editTable.getItem(index);
            for (int i = 0; i < window.editTable.getColumnCount(); ++i) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(point)) {
                    if (mode == 2)
                        return;
                    // Only the third column, index 2, starts the save path; a hit on any other
                    // column just ends the scan.
                    if (i == 2) {
                        if (window.masterTable.getItemCount() > 0) {  
                            if (!window.checkBeforeSave())
                                return;
                            // 檢查是否輸入必輸欄位
                            boolean required = RecordDao.validateRequiredFields(window.shell, window.tableName, window.columnDefs, window.editTable);
                            // The refresh and the exit from edit mode run only when
                            // validateRequiredFields returns true.
                            if (required) {
                                // 需要驗證時先開啟驗證視窗
                                if (verify) {
                                    Thread dialog2 = new Thread(new LoginDialog(window.shell, true));
                                    dialog2.start();
                                    // An empty authorised user name ends the click here, before
                                    // any refresh thread is started.
                                    if (DatabaseManager.config.getAuthorizedUser().length() == 0)
                                        return;
                                }
                                // RefreshTask gets the clicked row and column, while FetchDataTask
                                // is given -1, -1.
                                Thread fillEdit = new Thread(new RefreshTask(window, index, i));
                                fillEdit.start();                            
                                Thread fillDetail = new Thread(new FetchDataTask(window, -1, -1));
                                fillDetail.start();
                                window.setEditMode(false);  // 跳離編輯狀態
                            }
                        }
                    }
                    break;
                }
                else {
                    if (!visible && rect.intersects(clientArea))
                        visible = true;
                }
            }
            if (!visible)
                return;
            ++index;
        }
    }
}

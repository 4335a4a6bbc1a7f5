/*
 * Builds a small tooltip shell over the field table when the mouse rests on a row, and throws it
 * away again on a key press, a mouse move or a dispose event. The single tip field holds the one
 * live tip shell, or null, and tipLabel is the label that fills it. The tip text comes from the
 * row's first two cells, with an extra explanation chosen by the symbol in cell 0. The listener
 * passed in is attached to each new label, so the label can also close its own shell.
 */
package app.order;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * 儲存格提示（Tooltip）監聽器。
 *
 * <p>處理滑鼠在儲存格上方停留時的提示訊息顯示，
 * 依據該列第一欄的圖示顯示對應的說明文字。
 * 按鍵、滑鼠移動或釋放時關閉提示視窗。</p>
 */
final class CellTipListener implements Listener {
    /** 滑鼠停留時顯示的提示視窗 */
    private Shell tip;
    /** 提示文字標籤 */
    private Label tipLabel;
    /** 提示視窗關閉事件監聽器 */
    private final Listener tipListener;
    /** 父訂單編輯視窗 */
    private OrderEditWindow owner;

    /**
     * 建構儲存格提示監聽器。
     *
     * @param owner    父訂單編輯視窗
     * @param listener 提示視窗的關閉事件監聽器
     */
    CellTipListener(OrderEditWindow owner , Listener listener) {
        // Starting with no tip means a close event that comes before any hover does nothing.
        this.owner = owner;
        tipListener = listener;
        tip = null;
        tipLabel = null;
    }

    /**
     * 處理事件。
     *
     * <p>依據事件類型顯示或隱藏提示視窗：</p>
     * <ul>
     *   <li>KeyDown / MouseMove / Dispose：關閉提示視窗</li>
     *   <li>MouseHover：根據游標位置查找表格項目並顯示對應的說明文字</li>
     * </ul>
     */
    public final void handleEvent(Event evt) {
        switch (evt.type) {
            case SWT.KeyDown:       // 按鍵
            case SWT.MouseMove:     // 滑鼠移動
            case SWT.Dispose:       // 釋放
                // After a dispose, both fields are reset to null, so repeated close events are
                // harmless and the next hover builds a new shell.
                if (tip != null) {
                    tip.dispose();  // 釋放提示視窗
                    tip = null;
                    tipLabel = null;
                    break;
                }
                break;
            case SWT.MouseHover: {  // 滑鼠停留
                //
                // 找出游標所在的儲存格
                //
                TableItem item = owner.fieldTable.getItem( new Point( evt.x , evt.y));
                // getItem(Point) gives null when the cursor is not over a row, for example below
                // the last row, and then no tip is shown.
                if (item != null) {
                    // A tip left open because no move event arrived is disposed first, so at most
                    // one tip shell exists at a time.
                    if (tip != null && !tip.isDisposed())
                        tip.dispose();
                    tip = new Shell( owner.shell , SWT.ON_TOP | SWT.TOOL);
                    tip.setLayout( new FillLayout());
                    tipLabel = new Label( tip , SWT.NONE);
                    tipLabel.setForeground( owner.display.getSystemColor( SWT.COLOR_INFO_FOREGROUND));
                    tipLabel.setBackground( owner.display.getSystemColor( SWT.COLOR_INFO_BACKGROUND));
                    //
                    // 顯示訊息內容(儲存格儲存內容)
                    //
                    String label = item.getText( 0);
                    String str = item.getText( 1);
                    // Any symbol other than the four below leaves content empty, so the tip shows
                    // only the symbol and text line.
                    String content = "";
                    //
                    // 根據圖示內容顯示對應說明文字
                    //
                    if (label.equals( "★"))          // 編輯禁止
                        content = "本欄位不能修改";
                    else if (label.equals( "⊙"))     // 呼叫選單
                        content = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
                    else if (label.equals( "∥"))     // 快速選單
                        content = "快速選單";
                    else if (label.equals( "⊕"))     // 呼叫複選單
                        content = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
                    // For example, with cell 0 "★" and cell 1 "X", the label reads "★ X 編輯模式時", a
                    // blank line, then "本欄位不能修改".
                    tipLabel.setText( label + " " + str + " 編輯模式時" + "\n\n" + content);
                    //
                    // 加入提示視窗相關監聽事件
                    //
                    tipLabel.addListener( SWT.MouseExit , tipListener);
                    tipLabel.addListener( SWT.MouseDown , tipListener);
                    //
                    // 設置提示視窗的位置與大小
                    //
                    Point size = tip.computeSize( -1 , -1);
                    Rectangle rect = item.getBounds( 0);
                    // Column 0 bounds are relative to the table, so they are converted to screen
                    // coordinates to place the tip's top-left corner on the row's first cell.
                    Point pt = owner.fieldTable.toDisplay( rect.x , rect.y);
                    tip.setBounds( pt.x , pt.y , size.x , size.y);
                    tip.setVisible( true);
                }
            }
            break;
        }
    }
}

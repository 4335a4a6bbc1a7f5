/*
 * Closes the shell that holds the tooltip label when the mouse leaves the label; every other event
 * type, MouseDown included, is ignored.
 */
package app.order;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 提示視窗關閉監聽器。
 *
 * <p>處理提示（tooltip）視窗內標籤的滑鼠事件，
 * 滑鼠離開標籤時關閉提示視窗。</p>
 */
final class TipCloseListener implements Listener {
    /**
     * 建構提示關閉監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    TipCloseListener(OrderEditWindow owner) {
    }

    /**
     * 處理滑鼠事件。
     *
     * <p>滑鼠離開時關閉提示視窗。</p>
     */
    public final void handleEvent(Event evt) {
        // The event's widget must be a Label, as it is for the tip label this listener is
        // registered on; any other widget type throws ClassCastException.
        final Label label = (Label) evt.widget;
        final Shell shell = label.getShell();
        switch (evt.type) {
            case SWT.MouseExit:         // 滑鼠離開
                // CellTipListener's tip field still points at this shell afterwards, and its
                // isDisposed check on the next hover handles that.
                shell.dispose();        // 釋放提示視窗
                break;
        }
    }
}

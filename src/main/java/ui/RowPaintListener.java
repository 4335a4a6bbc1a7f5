/*
 * Custom-paints selected rows of a table: it fills the whole row width with a colour that depends
 * on the OS, and clears the SELECTED and HOT bits so the platform does not draw its own highlight
 * over it.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

import app.editor.DbUtil;

/**
     * 主表格繪圖：為所選列繪製選取顏色列。
     */
    final class RowPaintListener implements Listener {
        private DataEntryWindow owner;

		RowPaintListener(DataEntryWindow owner) {
	        this.owner = owner;
		}

		@Override
        public final void handleEvent(Event event) {
            // Clearing HOT on every row suppresses the hover highlight, even for unselected rows.
            event.detail = event.detail & ~SWT.HOT;
            if ((event.detail & SWT.SELECTED) == 0)
               return; // item not selected
            Table table = (Table)event.widget;
            int clientWidth = table.getClientArea().width;
            GC gc = event.gc;
            Color oldForeground = gc.getForeground();
            Color oldBackground = gc.getBackground();
            if (DbUtil.getOsName().contains("linux")) {
				gc.setBackground(new Color(owner.display, new RGB(128, 64, 64)));
			} else {
				gc.setBackground(new Color(owner.display, new RGB(128, 255, 0)));
			}
            gc.setForeground(new Color(owner.display, new RGB(255, 255, 255)));
            // Filling from x=0 across the client width covers all columns, not only this event's
            // cell.
            gc.fillRectangle(0, event.y, clientWidth, event.height);
            gc.setForeground(oldForeground);
            gc.setBackground(oldBackground);
            event.detail = event.detail & ~SWT.SELECTED;
        }
    }

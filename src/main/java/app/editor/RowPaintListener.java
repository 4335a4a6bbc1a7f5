/*
 * Paints a full-width background behind selected table rows and then clears their selected flag,
 * so the table's standard selection highlight is not drawn; unselected rows keep default painting.
 */
package app.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

final class RowPaintListener implements Listener{

    private QueryWindow form;
    RowPaintListener(QueryWindow form)
    {
        this.form = form;
    }
    
    public final void handleEvent(Event event) {
        // Clearing HOT removes the hover highlight from every row before the selected test.
        event.detail &= ~SWT.HOT;
        if ((event.detail & SWT.SELECTED) == 0) return; /* item not selected */

        int clientWidth = ((Table)event.widget).getClientArea().width;

        GC gc = event.gc;
        Color oldForeground = gc.getForeground();
        Color oldBackground = gc.getBackground();
        // The fill colour depends on the operating system name reported by DbUtil: one colour for
        // Linux and another everywhere else.
        if( DbUtil.getOsName().contains("linux")){
           gc.setBackground(new Color(form.display, new RGB(0x80, 0x40, 0x40)));
        }
        else{
           gc.setBackground(new Color(form.display, new RGB(0x80, 0xff, 0x00)));
        }
        gc.setForeground(new Color(form.display, new RGB(0xff, 0xff, 0xff)));
        gc.fillRectangle(0, event.y, clientWidth, event.height);
        // The GC's original colours are restored so later drawing with the same GC uses them.
        gc.setForeground(oldForeground);
        gc.setBackground(oldBackground);
        /* mark item as unselected to prevent standard selection */
        event.detail &= ~SWT.SELECTED;
    }
}

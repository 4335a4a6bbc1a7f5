/*
 * Shows a small tool shell over the detail-table row under the pointer. It holds that row's first
 * two columns and a hint chosen by the symbol in column 0. Event type 32 builds a new tip after
 * disposing any earlier one, so at most one tip exists at a time. Types 1, 5 and 12 dispose it.
 * The listener passed in is attached to the label for mouse exit and mouse down.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

final class TooltipListener implements Listener {
    private Shell tip;
    private Label label;
    private OrderEntryWindow owner;
    private final Listener listener;

    TooltipListener(OrderEntryWindow owner, Listener listener) {
    	this.owner = owner;
        this.listener = listener;
        this.tip = null;
        this.label = null;
    }

    public final void handleEvent(Event event) {
        switch (event.type) {
            case 32:
                TableItem item = owner.detailTable.getItem(new Point(event.x, event.y));
                // A point outside every row gives null, and then no tip is built or removed.
                if (item != null) {
                    if (tip != null && !tip.isDisposed()) {
                        tip.dispose();
                    }
                    tip = new Shell(owner.window, SWT.ON_TOP | SWT.TOOL);
                    tip.setLayout(new FillLayout());
                    label = new Label(tip, SWT.NONE);
                    label.setForeground(owner.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                    label.setBackground(owner.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                    String cod = item.getText(0);
                    String nam = item.getText(1);
                    String res = "";
                    // The symbol in column 0 chooses the hint. Any other symbol gives an empty
                    // hint, leaving only the code, the name and the fixed text.
                    if (cod.equals("★")) {
                        res = "本欄位不能修改";
                    } else if (cod.equals("⊙")) {
                        res = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
                    } else if (cod.equals("∥")) {
                        res = "快速選單";
                    } else if (cod.equals("⊕")) {
                        res = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
                    }
                    label.setText(cod + " " + nam + " 編輯模式時\n\n" + res);
                    label.addListener(SWT.MouseExit, listener);
                    label.addListener(SWT.MouseDown, listener);
                    // The size comes from the content, with no width or height hints. The tip's
                    // top-left corner is placed at the display position of the row's first cell.
                    Point size = tip.computeSize(-1, -1);
                    Rectangle rect = item.getBounds(0);
                    Point pt = owner.detailTable.toDisplay(rect.x, rect.y);
                    tip.setBounds(pt.x, pt.y, size.x, size.y);
                    tip.setVisible(true);
                }
                break;
            case 1:
            case 5:
            case 12:
                // Nulling tip and label makes later events of these types do nothing until a new
                // tip is built.
                if (tip != null) {
                    tip.dispose();
                    tip = null;
                    label = null;
                }
                break;
        }
    }
}

/*
 * Shows a small popup over the field-table row under the pointer, explaining that row's column-0
 * symbol, and removes the popup on certain other events. Event type 32 replaces any existing popup
 * with a new ON_TOP tool shell holding one label. Types 1, 5 and 12 dispose the popup and clear
 * both fields. The label forwards its mouse-exit and mouse-down events to the delegate listener
 * given to the constructor.
 */
package app.table2;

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
    private DataEntryWindow owner;

    TooltipListener(final DataEntryWindow owner2, final Listener paramListener) {
        owner = owner2;
        delegate = paramListener;
        tooltipShell = null;
        label = null;
    }

    public final void handleEvent(final Event event) {
        switch (event.type) {
        case 32:
            final TableItem table = owner.fieldTable.getItem(new Point(
                    event.x, event.y));
            // When no row is under the point, nothing changes, and any open popup stays.
            if (table != null) {
                // Only one popup exists at a time; the old one is disposed before a new one is
                // built.
                if ((tooltipShell != null) && (!tooltipShell.isDisposed())) {
                    tooltipShell.dispose();
                }
                tooltipShell = new Shell(owner.shell, SWT.ON_TOP | SWT.TOOL);
                tooltipShell.setLayout(new FillLayout());
                label = new Label(tooltipShell, SWT.NONE);
                label.setForeground(owner.display
                        .getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                label.setBackground(owner.display
                        .getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                final String sym = table.getText(0);
                final String key = table.getText(1);
                String msg = "";

                // The column-0 symbol picks the message: ★ says the field cannot be modified, and
                // ⊙ and ⊕ say to open a menu or multi-select menu with F1 or a double click. ∥
                // marks a quick menu, and any other symbol leaves the message empty.
                if (sym.equals("★")) {
                    msg = "本欄位不能修改";
                } else if (sym.equals("⊙")) {
                    msg = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
                } else if (sym.equals("∥")) {
                    msg = "快速選單";
                } else if (sym.equals("⊕")) {
                    msg = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
                }

                // The text joins the symbol, the column-1 key and a note that the hint applies in
                // edit mode, followed by the message.
                label.setText(sym + " " + key
                        + " 編輯模式時\n\n" + msg);
                // Closing the popup on pointer exit or click is left to the delegate.
                label.addListener(SWT.MouseExit, delegate);
                label.addListener(SWT.MouseDown, delegate);
                final Point size = tooltipShell
                        .computeSize(-1, -1);
                final Rectangle bounds = table.getBounds(0);
                // The popup's top-left corner is placed on the row's column-0 cell, converted to
                // screen coordinates, and the popup takes the label's preferred size.
                final Point pt = owner.fieldTable
                        .toDisplay(bounds.x, bounds.y);
                tooltipShell.setBounds(pt.x, pt.y, size.x, size.y);
                tooltipShell.setVisible(true);
            }
            break;
        case 1:
        case 5:
        case 12:
            // Null fields mark that no popup is open, so a later event of these types does
            // nothing.
            if (tooltipShell != null) {
                tooltipShell.dispose();
                tooltipShell = null;
                label = null;
            }
            break;
        }
    }

    private Shell tooltipShell;

    private Label label;

    private final Listener delegate;
}

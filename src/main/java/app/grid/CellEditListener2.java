/*
 * Shows a small tip shell over a field table row when the mouse hovers on it, telling how the
 * field behaves in edit mode according to the marker symbol in column 0. This listener owns the
 * tip through the tip and label fields. Dispose, KeyDown and MouseMove destroy the tip, and a new
 * hover replaces it. The label is wired to labelListener for MouseExit and MouseDown, so that
 * listener can react when the pointer leaves or clicks the tip.
 */
package app.grid;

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
 * Dispose, MouseMove and MouseHover on the field table of {@link DataEntryWindow}: hovering a
 * field shows a tip telling how the field is edited (the marker in its first column).
 */
final class CellEditListener2 implements Listener {

    private DataEntryWindow owner;
    private final Listener labelListener;
    /**
     * The open tip shell and its label; both are null while no tip is shown.
     */
    private Shell tip;
    private Label label;

    CellEditListener2(DataEntryWindow owner, Listener labelListener) {
        this.owner = owner;
        this.labelListener = labelListener;
    }

    /** {@inheritDoc} */
    public final void handleEvent(Event event) {
        switch (event.type) {
        case SWT.Dispose:
        // Any of these events closes a showing tip, and clearing both fields lets the next hover
        // start fresh.
        case SWT.KeyDown:
        case SWT.MouseMove:
            if (tip != null) {
                tip.dispose();
                tip = null;
                label = null;
            }
            break;
        case SWT.MouseHover:
            // A tip opens only over an existing row; hovering on empty table space yields null and
            // is ignored.
            TableItem item = owner.fieldTable.getItem(new Point(event.x, event.y));
            if (item != null) {
                // A tip left from an earlier hover is disposed first, so this listener keeps at
                // most one open.
                if (tip != null && !tip.isDisposed()) {
                    tip.dispose();
                }
                tip = new Shell(owner.mainShell, SWT.ON_TOP | SWT.TOOL);
                tip.setLayout(new FillLayout());
                label = new Label(tip, SWT.NONE);
                label.setForeground(owner.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                label.setBackground(owner.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                String mark = item.getText(0);
                // An unrecognised marker leaves the hint empty, so only the marker and field name
                // appear.
                String hint = "";
                if (mark.equals("★")) {
                    hint = "本欄位不能修改";
                } else if (mark.equals("⊙")) {
                    hint = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
                } else if (mark.equals("∥")) {
                    hint = "快速選單";
                } else if (mark.equals("⊕")) {
                    hint = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
                }
                label.setText(mark + " " + item.getText(1) + " 編輯模式時" + "\n\n" + hint);
                label.addListener(SWT.MouseExit, labelListener);
                label.addListener(SWT.MouseDown, labelListener);
                // The tip takes its label's preferred size and is placed with its top-left corner
                // at the hovered row's first cell, converted to screen coordinates because the tip
                // is a separate shell.
                Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                Rectangle bounds = item.getBounds(0);
                Point location = owner.fieldTable.toDisplay(bounds.x, bounds.y);
                tip.setBounds(location.x, location.y, size.x, size.y);
                tip.setVisible(true);
            }
            break;
        }
    }
}

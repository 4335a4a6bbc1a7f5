/*
 * Shows a tooltip shell for a detail-table row on mouse hover, and disposes it on dispose, key
 * press or mouse move. The tip text joins the row's icon cell (column 0), its remark cell (column
 * 1) and a hint chosen by the icon symbol. The label inside the tip sends mouse exit and mouse
 * down to the close listener passed in, so the tip can also be closed from the label.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

final class CellTooltipListener implements Listener {
    /**
     * Holds the open tip shell and its label; both are reset to null when this listener closes the
     * tip.
     */
    private Shell tip;
    private Label tipLabel;
    private RecordEditor dialog;
    private final Listener closeListener;

    CellTooltipListener(RecordEditor dialog, Listener listener) {
        this.dialog = dialog;
        closeListener = listener;
        tip = null;
        tipLabel = null;
    }

    @Override
    public final void handleEvent(Event event) {
        switch (event.type) {
            case SWT.Dispose :
            case SWT.KeyDown :
            case SWT.MouseMove : {
                if (tip != null) {
                    tip.dispose();
                    tip = null;
                    tipLabel = null;
                }
                break;
            }
            case SWT.MouseHover : {
                TableItem item = dialog.detailTable.getItem(new Point(
                        event.x, event.y));
                if (item != null) {
                    // An earlier tip is disposed before a new one is built, so repeated hovers do
                    // not stack tip shells.
                    if (tip != null && !tip.isDisposed()) {
                        tip.dispose();
                    }
                    tip = new Shell(dialog.shell, SWT.ON_TOP | SWT.TOOL);
                    tip.setLayout(new FillLayout());
                    tipLabel = new Label(tip, SWT.NONE);
                    tipLabel.setForeground(dialog.display
                            .getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                    tipLabel.setBackground(dialog.display
                            .getSystemColor(SWT.COLOR_INFO_BACKGROUND));

                    String iconText = item.getText(0);
                    String nodeRemark = item.getText(1);
                    String tips = "";
                    // Hints by symbol: ★ marks a field that cannot be changed, ⊙ and ⊕ open a menu
                    // or a multi-select menu by F1 or double click, and ∥ is a quick menu. Any
                    // other symbol gets no hint.
                    if (iconText.equals("★")) {
                        tips = "本欄位不能修改";
                    } else if (iconText.equals("⊙")) {
                        tips = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
                    } else if (iconText.equals("∥")) {
                        tips = "快速選單";
                    } else if (iconText.equals("⊕")) {
                        tips = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
                    }

                    tipLabel.setText(iconText + " " + nodeRemark + " 編輯模式時\n\n" + tips);
                    tipLabel.addListener(SWT.MouseExit, closeListener);
                    tipLabel.addListener(SWT.MouseDown, closeListener);
                    // The tip takes its preferred size and is placed at the screen position of the
                    // row's first cell.
                    Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    Rectangle rect = item.getBounds(0);
                    Point pt = dialog.detailTable.toDisplay(rect.x, rect.y);
                    tip.setBounds(pt.x, pt.y, size.x, size.y);
                    tip.setVisible(true);
                }
                break;
            }
            default:
        }
    }
}

/*
 * Shows a small tip window for the edit-table row under a hovering mouse, with the row's first two
 * cells and a hint chosen by the marker symbol in column 0. A key press, mouse move or dispose
 * event removes the current tip. tipShell and tipLabel hold the single open tip, or null when none
 * is open.
 */
package app.entry2;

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
 * 滑鼠停留表格上方時，顯示Tooltip
 */
final class TooltipListener implements Listener {
    private Shell tipShell = null;
    private Label tipLabel = null;
    private RecordEditor window;
    /**
     * Added to each new tip label for MouseExit and MouseDown, so that leaving or clicking the tip
     * reaches this listener.
     */
    private final Listener delegate;

    TooltipListener(final RecordEditor recordEditor, final Listener listener) {
        this.window = recordEditor;
        this.delegate = listener;
        this.tipShell = null;    
        this.tipLabel = null;
    }

    public final void handleEvent(final Event event) {
        switch (event.type) {
            case SWT.KeyDown:
            case SWT.MouseMove:
            case SWT.Dispose:
                // Returns right after disposing the tip; with no tip open, the event just breaks
                // out of the switch.
                if (tipShell != null) {
                    tipShell.dispose();
                    this.tipShell = null;    
                    this.tipLabel = null;
                    return;
                }
                break;
            case SWT.MouseHover: {
                final TableItem item = window.editTable.getItem(new Point(event.x, event.y));
                if (item != null) {
                    // A tip left over from an earlier hover is disposed first, so only one tip
                    // exists at a time.
                    if (tipShell != null && !tipShell.isDisposed())
                        tipShell.dispose();
                    // The tip is a child of the editor shell, and ON_TOP keeps it above the other
                    // windows.
                    tipShell = new Shell(window.shell, SWT.ON_TOP | SWT.TOOL);
                    tipShell.setLayout(new FillLayout());
                    tipLabel = new Label(tipShell, SWT.NONE);
                    tipLabel.setForeground(window.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                    tipLabel.setBackground(window.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                    String text = item.getText(0);
                    String value = item.getText(1);
                    String prompt = "";
                    // The marker in column 0 selects the hint, for example "★" gives the
                    // cannot-modify note; any other marker leaves the hint empty.
                    if (text.equals("★"))
                        prompt = "本欄位不能修改";
                    else if (text.equals("⊙"))
                        prompt = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
                    else if (text.equals("∥"))
                        prompt = "快速選單";
                    else if (text.equals("⊕"))
                        prompt = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
                    tipLabel.setText(text + " " + value + " 編輯模式時\n\n" + prompt);
                    tipLabel.addListener(SWT.MouseExit, delegate);
                    tipLabel.addListener(SWT.MouseDown, delegate);
                    // The tip takes its label's preferred size and is placed at the screen
                    // position of the top-left corner of the row's first cell.
                    Point size = tipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                    Rectangle rect = item.getBounds(0);
                    Point pt = window.editTable.toDisplay(rect.x, rect.y);
                    tipShell.setBounds(pt.x, pt.y, size.x, size.y);
                    tipShell.setVisible(true);
                }
            }
            break;
            default:
                break;
        }
    }
}

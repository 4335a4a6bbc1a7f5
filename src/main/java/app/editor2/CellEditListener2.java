/*
 * One listener for several event types on the detail table. A hover over a row builds a tool shell
 * with a label explaining that row's edit marker, placed over the row's first cell. A key press,
 * mouse move or dispose removes it. The label also gets the supplied labelListener for mouse exit
 * and mouse down. The tip and label fields hold at most one tip at a time.
 */
package app.editor2;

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
 * Shows a tip over a detail table row telling how the field is edited.
 */
final class CellEditListener2 implements Listener {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	/**
	 * listener of the tip label.
	 */
	private final Listener labelListener;
	private Shell tip = null;
	private Label label = null;

	CellEditListener2(RecordEditor editor, Listener labelListener) {
		this.editor = editor;
		this.labelListener = labelListener;
	}

	public final void handleEvent(final Event e) {
		switch (e.type) {
		case SWT.KeyDown:
		case SWT.MouseMove:
		case SWT.Dispose:
			if (tip != null) {
				tip.dispose();
				tip = null;
				label = null;
			}
			return;
		case SWT.MouseHover:
			// A hover outside any row leaves the current tip as it is.
			final TableItem item = editor.detailTable.getItem(new Point(e.x, e.y));
			if (item == null) {
				return;
			}
			// An older tip is disposed before the new one replaces it.
			if (tip != null && !tip.isDisposed()) {
				tip.dispose();
			}
			tip = new Shell(editor.mainShell, SWT.ON_TOP | SWT.TOOL);
			tip.setLayout(new FillLayout());
			label = new Label(tip, SWT.NONE);
			label.setForeground(editor.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			label.setBackground(editor.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			final String mark = item.getText(0);
			// An unknown marker leaves the hint empty, so only the marker, the column-1 text and
			// the edit-mode line show.
			String hint = "";
			// the first column holds a marker that tells how the field is edited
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
			// The tip takes its preferred size from the label text and sits at the top-left of
			// column 0, converted to display coordinates.
			final Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			final Rectangle bounds = item.getBounds(0);
			final Point location = editor.detailTable.toDisplay(bounds.x, bounds.y);
			tip.setBounds(location.x, location.y, size.x, size.y);
			tip.setVisible(true);
			return;
		default:
			return;
		}
	}
} // CellEditListener2

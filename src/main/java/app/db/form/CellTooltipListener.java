/*
 * Shows a tooltip shell for a field-table row on mouse hover and removes it on key press, mouse
 * move or dispose. The tipShell and tipLabel pair is the shared state. Each hover disposes any
 * earlier shell before building a new one, so this listener keeps at most one tip open. The text
 * joins the row's first two columns with a message picked by the marker in column 0. The given
 * dismissListener is attached to the label so that it can close the tip.
 */
package app.db.form;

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
	private Shell tipShell;
	private Label tipLabel;
	private RecordEditorWindow owner;
	private final Listener dismissListener;

	CellTooltipListener(RecordEditorWindow owner, Listener dismissListener) {
		this.owner = owner;
		this.dismissListener = dismissListener;

		tipShell = null;
		tipLabel = null;
	}

	@Override
	public final void handleEvent(Event event) {
		switch (event.type) {
		// Hovering where there is no item leaves any current tip as it is.
		case SWT.MouseHover:
			TableItem item;
			if ((item = owner.fieldTable
					.getItem(new Point(event.x, event.y))) != null) {
				if (tipShell == null
						|| tipShell.isDisposed()) {
					;
				} else {
					tipShell.dispose();
				}

				// The tip is a tool-style, always-on-top child of the owner shell, so it floats
				// above the table.
				tipShell = new Shell(owner.shell, SWT.TOOL | SWT.ON_TOP);
				tipShell.setLayout(new FillLayout());
				tipLabel = new Label(tipShell, SWT.NONE);
				tipLabel.setForeground(owner.display
						.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				tipLabel.setBackground(owner.display
						.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

				String column = item.getText(0);
				String name = item.getText(1);
				String message = "";
				// Column 0 holds a marker symbol. A marker that matches none of these leaves the
				// message empty, so only the column, name and fixed text appear.
				if (column.equals("★")) {
					message = "本欄位不能修改";
				} else if (column
						.equals("⊙")) {
					message = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
				} else if (column
						.equals("∥")) {
					message = "快速選單";
				} else if (column
						.equals("⊕")) {
					message = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
				}

				tipLabel.setText(
						column
								+ " "
								+ name
								+ " 編輯模式時\n\n"
								+ message);
				tipLabel.addListener(SWT.MouseExit, dismissListener);
				tipLabel.addListener(SWT.MouseDown, dismissListener);
				// The size is computed after the text is set, so the shell fits the label.
				Point size = tipShell.computeSize(
						SWT.DEFAULT,
						SWT.DEFAULT);
				// The tip is placed at the top-left corner of the row's first cell, converted from
				// table coordinates to display coordinates.
				Rectangle rect = item.getBounds(0);
				Point pt = owner.fieldTable
						.toDisplay(rect.x, rect.y);
				tipShell.setBounds(pt.x, pt.y,
						size.x, size.y);
				tipShell.setVisible(true);
			}
			break;

		// These three events share one path that disposes the tip and clears both references, so
		// the next hover starts fresh. With no tip open, they do nothing.
		case SWT.KeyDown:
		case SWT.MouseMove:
		case SWT.Dispose:
			if (tipShell != null) {
				tipShell.dispose();
				tipShell = null;
				tipLabel = null;
			}
			break;
		}
	}
}

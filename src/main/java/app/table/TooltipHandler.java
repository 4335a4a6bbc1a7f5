/*
 * Shows a small tool shell over the edit table when the mouse hovers a row and disposes it on the
 * next key press, mouse move or dispose event. The tip and its label live in fields, so each hover
 * replaces the previous tip; the listener given at construction is attached to the label for mouse
 * exit and mouse down.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

// 編輯table設定編輯模式提示訊息
final class TooltipHandler implements Listener {

	private Shell tip;
	private Label label;
	private EntryWindow window;
	private final Listener listener;

	TooltipHandler(EntryWindow window, Listener listener) {
		this.window = window;
		this.listener = listener;

		tip = null;
		label = null;
	}

	public final void handleEvent(Event event) {
		switch (event.type) {
			case SWT.Dispose:
			case SWT.KeyDown:
			case SWT.MouseMove: {
				if (tip != null) {
					tip.dispose();
					tip = null;
					label = null;
					break;
				}

				break;
			}
			case SWT.MouseHover: {
				// Hovering outside any row shows nothing.
				TableItem item = window.editTable.getItem(new Point(event.x, event.y));

				if (item != null) {
					if ((tip != null) && (!tip.isDisposed())) {
						tip.dispose();
					}

					tip = new Shell(window.shell, SWT.ON_TOP | SWT.TOOL);

					tip.setLayout(new FillLayout());

					label = new Label(tip, SWT.NONE);

					label.setForeground(window.display
							.getSystemColor(SWT.COLOR_INFO_FOREGROUND));

					label.setBackground(window.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

					String label1 = item.getText(0);
					String label2 = item.getText(1);
					String message = "";

					// The marker in column 0 picks the extra hint; any other marker gets an empty
					// one.
					if (label1.equals("★")) {
						message = "本欄位不能修改";
					} else if (label1.equals("⊙")) {
						message = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
					} else if (label1.equals("∥")) {
						message = "快速選單";
					} else if (label1.equals("⊕")) {
						message = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
					}

					label.setText(label1 + " " + label2 + " " + "編輯模式時" + "\n\n" + message);

					label.addListener(SWT.MouseExit, listener);
					label.addListener(SWT.MouseDown, listener);

					Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);

					// The tip's top-left corner sits on column 0 of the hovered row, converted to
					// display coordinates, at its preferred size.
					Rectangle rect = item.getBounds(0);
					Point pt = window.editTable.toDisplay(rect.x, rect.y);

					tip.setBounds(pt.x, pt.y, size.x, size.y);
					tip.setVisible(true);
				}
			}
		}
	}
}

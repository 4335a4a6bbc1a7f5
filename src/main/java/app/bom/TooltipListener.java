/*
 * Shows a custom tooltip for edit-table rows and removes it on mouse moves, key presses and
 * disposal. On hover over a row, it replaces any existing tip with a new on-top tool shell holding
 * one label. The label text combines the row's column 0 marker, its column 1 text and a message
 * chosen by that marker. The tip is placed at the top-left of the row's first cell, and mouse-exit
 * and mouse-down events on the label go to the delegate listener.
 */
package app.bom;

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
	private final Listener delegate;
	/**
	 * Holds the single tip shell this listener manages; null means no tip is showing.
	 */
	private Shell tip;
	private Label tipLabel;
	private RecordEditor owner;
	
	TooltipListener(RecordEditor owner, Listener listener) {
		this.owner = owner;
		this.delegate = listener;
		this.tip = null;
		this.tipLabel = null;
	}
	
	public final void handleEvent(final Event event) {
		switch (event.type) {
			case SWT.Dispose:
			case SWT.KeyDown:
			case SWT.MouseMove: {
				// With no tip showing, these events do nothing.
				if (this.tip == null) break;
				this.tip.dispose();
				this.tip = null;
				this.tipLabel = null;
				break;
			}
			case SWT.MouseHover: {
				// Hovering where there is no row finds no item and leaves any current tip in
				// place.
				final TableItem item = this.owner.editTable.getItem(new Point(event.x, event.y));
				if (item != null) {
					if (this.tip != null && !this.tip.isDisposed()) {
						this.tip.dispose();
					}
					// on-top tool shell used as the tooltip window
					this.tip = new Shell(this.owner.window, SWT.ON_TOP | SWT.TOOL);
					this.tip.setLayout(new FillLayout());
					this.tipLabel = new Label(this.tip, SWT.NONE);
					this.tipLabel.setForeground(this.owner.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					this.tipLabel.setBackground(this.owner.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					final String char0 = item.getText(0);
					final String char2 = item.getText(1);
					// Markers other than the four below leave the message empty.
					String message = "";
					if (char0.equals("★")) {
						message = "本欄位不能修改";
					}
					else if (char0.equals("⊙")) {
						message = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
					}
					else if (char0.equals("∥")) {
						message = "快速選單";
					}
					else if (char0.equals("⊕")) {
						message = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
					}
					this.tipLabel.setText(String.valueOf(char0) + " " + char2 + " 編輯模式時\n\n" + message);
					this.tipLabel.addListener(SWT.MouseExit, this.delegate);
					this.tipLabel.addListener(SWT.MouseDown, this.delegate);
					// Passing -1 (SWT.DEFAULT) sizes the shell to its label's preferred size.
					final Point size = this.tip.computeSize(-1, -1);
					final Rectangle rect = item.getBounds(0);
					// Cell bounds are relative to the table, so they are converted to display
					// coordinates for the top-level tip shell.
					final Point pt = this.owner.editTable.toDisplay(rect.x, rect.y);
					this.tip.setBounds(pt.x, pt.y, size.x, size.y);
					this.tip.setVisible(true);
					break;
				}
				break;
			}
		}
	}
}

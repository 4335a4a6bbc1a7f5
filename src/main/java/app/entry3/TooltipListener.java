/*
 * Shows a hover tooltip for a detail-table row that explains the row's marker symbol, and removes
 * it on a key press, a mouse move or disposal. At most one tip shell exists at a time: each new
 * hover disposes the previous one, and tip and tipLabel are cleared whenever the tip is removed.
 * The label forwards mouse exit and mouse down to the helper listener.
 */
package app.entry3;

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
	TooltipListener(DataEntryWindow paramEntryFrame,
			Listener paramListener) {
		tip = null;
		tipLabel = null;
		table = paramEntryFrame;
		helpListener = paramListener;
	}

	public final void handleEvent(Event paramEvent) {
		switch (paramEvent.type) {
		// Types 1, 5 and 12 are SWT.KeyDown, SWT.MouseMove and SWT.Dispose.
		case 1:
		case 5:
		case 12:
			if (tip != null) {
				tip.dispose();
				tip = null;
				tipLabel = null;
			}
			break;
		// Type 32 is SWT.MouseHover; hovering outside any row shows nothing.
		case 32:
			TableItem localTableItem;
			if ((localTableItem = table.detailTable
					.getItem(new Point(paramEvent.x,
							paramEvent.y))) != null) {
				if ((tip != null)
						&& (!tip.isDisposed()))
					tip.dispose();
				tip = new Shell(table.window, SWT.ON_TOP | SWT.TOOL);
				tip.setLayout(new FillLayout());
				tipLabel = new Label(tip, SWT.NONE);
				tipLabel.setForeground(table.display
						.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				tipLabel.setBackground(table.display
						.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				String str1 = localTableItem.getText(0);
				String str2 = localTableItem.getText(1);
				String str3 = "";
				// Column 0 holds a marker: ★ means the field cannot be edited, ⊙ and ⊕ mean F1 or
				// a double click opens a single-choice or multiple-choice menu, and ∥ means a
				// quick menu; any other marker gets no hint.
				if (str1.equals("★"))
					str3 = "本欄位不能修改";
				else if (str1.equals("⊙")) {
					str3 = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
				} else if (str1.equals("∥"))
					str3 = "快速選單";
				else if (str1.equals("⊕")) {
					str3 = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
				}
				tipLabel.setText(str1 + " " + str2
						+ " 編輯模式時\n\n" + str3);
				tipLabel.addListener(SWT.MouseExit, helpListener);
				tipLabel.addListener(SWT.MouseDown, helpListener);
				// computeSize(-1, -1) asks for the preferred size, since -1 is SWT.DEFAULT in both
				// directions, and the tip is placed at the top-left of the row's first cell in
				// display coordinates.
				Object localObject = tip
						.computeSize(-1, -1);
				Rectangle localRectangle = localTableItem
						.getBounds(0);
				Point localPoint = table.detailTable
						.toDisplay(localRectangle.x,
								localRectangle.y);
				tip.setBounds(localPoint.x,
						localPoint.y,
						((Point) localObject).x,
						((Point) localObject).y);
				tip.setVisible(true);
			}
			break;
		}
	}

	private Shell tip;
	private Label tipLabel;
	private DataEntryWindow table;
	private final Listener helpListener;
}

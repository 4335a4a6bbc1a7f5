/*
 * Shows a tool-tip shell beside the hovered edit-table row and removes it on other events. Event
 * type 32 (SWT.MouseHover) builds the tip, and types 1, 5 and 12 (SWT.KeyDown, MouseMove, Dispose)
 * tear it down. tipShell and tipLabel are the shared state and are null when no tip is showing.
 * The tip text combines the row's column-0 mark, its column-1 name and a help line chosen by the
 * mark.
 */
package app.editor4;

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
	private RecordEditor owner;
	private Shell tipShell;
	private Label tipLabel;
	private final Listener listener;
	
	CellTooltipListener(RecordEditor owner, Listener listener) {
		this.owner = owner;
		this.listener = listener;
		tipShell = null;
		tipLabel = null;
	}
	
	public final void handleEvent(Event event) {
		switch (event.type) {
			case 1: 
			case 5: 
			case 12: 
				if (tipShell != null) {
					tipShell.dispose();
					tipShell = null;
					tipLabel = null;
				} 
				break;
			case 32: 
				// getItem(Point) yields null over empty space below the rows, and then no tip
				// appears.
				TableItem item = owner.editTable.getItem(new Point(event.x, event.y));
				if (item != null) {
					// Any tip still open is disposed first, so at most one tip shell exists at a
					// time.
					if (tipShell != null && !tipShell.isDisposed())
						tipShell.dispose();
					int style = SWT.ON_TOP | SWT.TOOL;
					tipShell = new Shell(owner.shell, style);
					tipShell.setLayout(new FillLayout());
					tipLabel = new Label(tipShell, SWT.NONE);
					tipLabel.setForeground(owner.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					tipLabel.setBackground(owner.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					String mark = item.getText(0);
					String itemName = item.getText(1);
					String help = "";
					// A mark other than the four listed leaves help empty, so only the
					// mark-and-name line is shown.
					if (mark.equals("★"))
						help = "本欄位不能修改";
					else if (mark.equals("⊙"))
						help = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
					else if (mark.equals("∥"))
						help = "快速選單";
					else if (mark.equals("⊕"))
						help = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
					tipLabel.setText(new StringBuilder(String.valueOf(mark)).append(" ").append(itemName).append(" 編輯模式時\n\n").append(help).toString());
					// MouseExit and MouseDown on the label go to the listener supplied at
					// construction.
					tipLabel.addListener(SWT.MouseExit, listener);
					tipLabel.addListener(SWT.MouseDown, listener);
					// Passing -1 (SWT.DEFAULT) for both sizes gives the label's preferred size.
					// The shell's top-left is then pinned to column 0's top-left, converted to
					// display coordinates.
					Point size = tipShell.computeSize(-1, -1);
					Rectangle rect = item.getBounds(0);
					Point pt = owner.editTable.toDisplay(rect.x, rect.y);
					tipShell.setBounds(pt.x, pt.y, size.x, size.y);
					tipShell.setVisible(true);
				} 
				break;
		} 
	}
}

/*
 * Shows a small on-top tool shell beside an edit table row while the mouse hovers over it, and
 * removes it on dispose, key down or mouse move. Only one tip is held at a time, and a new hover
 * first disposes the old one. Its text combines the row's column 0 symbol, its column 1 name and a
 * hint chosen by that symbol.
 */
package app.dataentry;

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
	private Shell tip;
	private Label tipLabel;
	private DataEntryWindow editor;
	private final Listener delegate;
	TooltipListener(DataEntryWindow parent, Listener listener) {
		editor = parent;
		delegate = listener;
		tip = null;
		tipLabel = null;
	}
	
	// 編輯表格上的欄位提示窗
	public final void handleEvent(Event e) {
		switch (e.type) {
			case SWT.Dispose:
			case SWT.KeyDown:
			case SWT.MouseMove:
				if (tip != null) {
					tip.dispose();
					tip = null;
					tipLabel = null;
				}
				break;
			case SWT.MouseHover:
				TableItem item = editor.editTable.getItem(new Point(e.x, e.y));
				if (item != null) {
					// isDisposed covers a tip shell that was already disposed elsewhere, e.g. by a
					// listener on its label.
					if (tip != null && !tip.isDisposed())
						tip.dispose();
					tip = new Shell(editor.shell, SWT.ON_TOP | SWT.TOOL);
					tip.setLayout(new FillLayout());
					tipLabel = new Label(tip, SWT.NONE);
					tipLabel.setForeground(editor.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
					tipLabel.setBackground(editor.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
					String symbol = item.getText(0);
					String column = item.getText(1);
					// Any symbol other than the four listed leaves the hint empty.
					String message = "";
					if (symbol.equals("★"))
						message = "本欄位不能修改";
					else if (symbol.equals("⊙"))
						message = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
					else if (symbol.equals("∥"))
						message = "快速選單";
					else if (symbol.equals("⊕"))
						message = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
					tipLabel.setText(symbol+" "+column+" 編輯模式時"+"\n\n"+message);
					// Mouse exit and mouse down on the label are handled by the delegate passed to
					// the constructor.
					tipLabel.addListener(SWT.MouseExit, delegate);
					tipLabel.addListener(SWT.MouseDown, delegate);
					Point size = tip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
					Rectangle rect = item.getBounds(0);
					// The tip sits at the top-left of the row's first cell in display coordinates
					// and is sized to fit its text.
					Point pt = editor.editTable.toDisplay(rect.x, rect.y);
					tip.setBounds(pt.x, pt.y, size.x, size.y);
					tip.setVisible(true);
				}
				break;
		}
	}
}

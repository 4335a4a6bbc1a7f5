/*
 * Builds and runs a popup that lists comma-separated items in a one-column table and writes the
 * chosen item, or the checked items joined by '|', into a target Text. The constructor does all
 * the work: it splits the items, disables the parent, builds the shell, table and two buttons,
 * pre-checks items already present in the target's text, then runs its own event loop until the
 * shell is disposed and re-enables the parent. The listener classes share its package-visible
 * shell, table, items and size fields; the SetData listener reads size to fill rows, and the OK,
 * cancel and click listeners end the loop by closing the shell.
 */
package app.editor;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 從逗號分隔的項目中選取並填入目標文字欄位的彈出式選行視窗。
 * 開啟時主視窗停用，關閉後恢復。
 */
public final class ItemPickerDialog extends Thread implements Runnable {
	/** 表格可見列數 */
	int size = 10;
	/** 選行彈出視窗 */
	Shell shell;
	/** 顯示裝置 */
	private Display display;
	/** 滑鼠游標 */
	private Cursor cursor;
	/** 項目表格 */
	Table table;
	/** 項目值集合 */
	Vector items;

	/**
	 * Creates widgets and calls readAndDispatch itself, so it has to run on the display thread; it
	 * returns only after the dialog has closed.
	 */
	public ItemPickerDialog(Shell parent, String items, Text target, boolean singleValue) {
		this.items = new Vector<>();
		// Commas are first turned into '@@' and the string is split on '@@', so 'A,B,C' gives
		// three one-element rows A, B and C, each a String[] ready for TableItem.setText.
		for (String code : (items = items.replace(",", "@@")).split("@@")) {
			this.items.add(new String[] { code });
		} // for
		// The target's text before the dialog opens; populateItems checks each row whose value
		// appears in it.
		String snapshot = target.getText(); // 開啟前的目前值
		// This return happens before the parent is disabled, so nothing needs to be re-enabled on
		// this path.
		if (this.items.size() == 0) {
			return;
		} // if
		// The parent stays disabled until the end of the constructor, which re-enables it after
		// both the normal and the exception path.
		parent.setEnabled(false);
		try {
			display = Display.getDefault();
			// 建立成浮動式視窗
			shell = new Shell(parent, SWT.ON_TOP | SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			Monitor[] monitors = display.getMonitors();
			GridLayout loLayout = new GridLayout(1, false);
			shell.setLayout(loLayout);
			shell.setSize(300, 528);
			// Centers the 300 by 528 shell on the first monitor, clamped so it never starts left
			// of or above that monitor's origin; a 1920 by 1080 monitor at 0,0 gives x = (1920 -
			// 300) / 2 = 810 and y = (1080 - 528) / 2 = 276.
			int shellX = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 300) / 2);
			int shellY = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 528) / 2);
			shell.setBounds(shellX, shellY, 300, 528);
			shell.setBackground(new Color(display, new RGB(255, 128, 64)));
			shell.setText("選擇視窗");
			shell.setLayout(new FillLayout(SWT.HORIZONTAL));
			// This one-column GridLayout with no spacing between cells replaces the FillLayout set
			// just before, so the table and the button bar stack vertically with nothing between
			// them.
			GridLayout fsLayout = new GridLayout();
			loLayout = fsLayout;
			fsLayout.horizontalSpacing = 0;
			loLayout.verticalSpacing = 0;
			loLayout.marginBottom = 0;
			loLayout.marginLeft = 0;
			loLayout.marginRight = 0;
			loLayout.marginTop = 0;
			loLayout.numColumns = 1;
			shell.setLayout(loLayout);
			shell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// 選行用彈出式選行視窗的選項設定
			/** 項目表格 — 虛擬 — 單選（多選模式附核取方塊） — 外框 — 整列選取 */
			table = new Table(shell,
					(singleValue ? SWT.SINGLE : (SWT.CHECK | SWT.SINGLE)) | SWT.BORDER | SWT.VIRTUAL | SWT.FULL_SELECTION);
			// This FILL_BOTH data is replaced at once by the next line's GridData, which also
			// fills and grabs space in both directions.
			GridData table_ = new GridData(GridData.FILL_BOTH);
			table.setLayoutData(table_);
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			table.setCursor(cursor);
			// Exactly one column is built, as the loop runs only for j = 0; the width 300 is a
			// start value that packColumns later replaces, since the column is resizable.
			TableColumn[] column = new TableColumn[1];
			/** 表格 — 單欄 — 靠左對齊 — 可更改尺寸 */
			for (int j = 0; j <= 0; j++) {
				column[j] = new TableColumn(table, SWT.LEFT);
				column[j].setResizable(true);
				column[j].setWidth(300);
				column[j].setText(" ");
			} // for
			table.setFont(DatabaseManager.fontRegistry.getFont(16));
			table.setHeaderVisible(false);
			table.setLinesVisible(true);
			// 選行用彈出式選行視窗資料
			/** 選行視窗 — 作用：取得動態資料 */
			table.addListener(SWT.SetData, new VisibleItemsListener(this));
			/** 選行視窗 — 作用：選取項目 */
			table.addListener(SWT.MouseDown, new TableClickListener(this, singleValue, target));
			/** 選行視窗 — 作用：設定畫面高度 */
			table.addListener(SWT.MeasureItem, new ItemHeightListener(this));
			// 確認與取消
			/** 取消與確認 */
			Composite btnBar = new Composite(shell, SWT.NONE);
			// This one-column layout is replaced by the two-column layout set at the end of this
			// block, which places cancel and OK side by side.
			btnBar.setLayout(new GridLayout(1, false));
			btnBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
			btnBar.setBackground(new Color(display, new RGB(206, 206, 255)));
			GridLayout gl = new GridLayout();
			loLayout = gl;
			gl.horizontalSpacing = 0;
			loLayout.verticalSpacing = 0;
			loLayout.marginBottom = 0;
			loLayout.marginLeft = 0;
			loLayout.marginRight = 0;
			loLayout.marginTop = 0;
			loLayout.numColumns = 2;
			btnBar.setLayout(loLayout);
			/** 取消按鈕 — 垂直置底 - 作用：離開選行視窗 */
			Button btn = new Button(btnBar, SWT.PUSH);
			btn.setFont(DatabaseManager.fontRegistry.getFont(16));
			btn.setText("取消");
			btn.setCursor(cursor);
			btn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Cancel only closes the shell, while the OK listener writes to the target before
			// closing.
			btn.addSelectionListener(new CancelListener(this));
			/** 確認按鈕 — 垂直置底 - 作用：從選行視窗結束作業 */
			btn = new Button(btnBar, SWT.PUSH);
			btn.setFont(DatabaseManager.fontRegistry.getFont(16));
			btn.setText("確認");
			btn.setCursor(cursor);
			btn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			btn.addSelectionListener(new OkListener(this, singleValue, target));
			// 攔截 Esc 鍵，避免直接關閉視窗
			shell.addListener(SWT.Traverse, new SuppressDefaultListener(this));
			// Rows are filled and checked from the snapshot before the shell opens, so the first
			// paint already shows the current values.
			populateItems(snapshot);
			// 選行視窗停留不離開
			shell.open();
			// Local event loop: dispatches events and sleeps when idle until a listener disposes
			// the shell, so the constructor blocks here for the dialog's whole life.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				} // if
			} // while
		} catch (Exception ex) {
			// Any failure while building or running prints the exception, tries to close the
			// shell, which may still be null, and swallows any second failure so the parent is
			// still re-enabled below.
			System.err.println(ex);
			try {
				shell.close();
			} catch (Exception dummy) {
			} // try
		} // try
		parent.setEnabled(true);
	} // Constructor

	/**
	 * 由內容決定欄的大小，並計算表格可見列數。
	 */
	private void packColumns(Table table) {
		// Only resizable columns are packed; here that is the single column, so its width becomes
		// that of its widest text.
		for (TableColumn column : table.getColumns()) {
			if (column.getResizable()) {
				column.pack();
			} // if
		} // for
		size = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1)
				/ (table.getItemHeight() + table.getGridLineWidth());
	} // packColumns

	/**
	 * 載入全部項目並勾選目前值中已有的項目。
	 */
	private void populateItems(String snapshot) {
		// Clears the table first so rows are never duplicated; redraw is paused while rows are
		// added and turned back on afterwards.
		table.removeAll();
		table.setRedraw(false);
		for (int rowNum = 0, rowCount = items.size(); rowNum < rowCount; rowNum++) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			/** 單欄面板 */
			tableItem.setText((String[]) items.get(rowNum));
			tableItem.setForeground(0, new Color(display, new RGB(25, 128, 255)));
			// Pipes are wrapped around both sides so only whole entries match: with snapshot
			// 'A|BC', item 'B' tests '|B|' against '|A|BC|' and stays unchecked, while 'BC' is
			// checked. This is the same '|' format OkListener writes back.
			if (("|" + snapshot + "|").contains("|" + tableItem.getText() + "|")) {
				tableItem.setChecked(true);
			} // if
		} // for
		table.setRedraw(true);
		// Packs the columns after redraw is turned back on, so sizes are taken from the filled
		// table.
		packColumns(table);
	} // populateItems
}

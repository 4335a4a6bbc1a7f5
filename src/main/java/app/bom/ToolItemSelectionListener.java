/*
 * One instance per tool item. widgetSelected reads the item's current text and dispatches on it,
 * so the label strings decide the action. Most branches set owner.selectedRow and
 * owner.keyIndexes, then call showRecord, which queries the fields and lines for those keys and
 * reloads editTable and summaryTable. Branches that change the data first reload owner.rows with
 * loadWithProgress and rebuild rowTable.
 */
package app.bom;

import java.util.Vector;

import app.common.ExcelExporter3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The tool bar of the BOM window: 整理 reloads, 上頁/下頁/前端/末端 move in the list,
 * 新增 adds a record and starts editing it, 刪除 deletes the checked records with
 * their lines, 轉檔 exports to Excel, 離開 closes the window.
 */
final class ToolItemSelectionListener extends SelectionAdapter {
	private RecordEditor owner;
	private final ToolItem toolItem;
	/**
	 * Used only as an argument to the Excel export.
	 */
	private final String title;

	ToolItemSelectionListener(RecordEditor owner, ToolItem toolItem, String title) {
		this.owner = owner;
		this.toolItem = toolItem;
		this.title = title;
	}

	/** shows the fields and lines of the record with the current key values */
	private void showRecord() {
		owner.editRows = SalesRecordStore.queryFieldValues(owner.conn, owner.formName, owner.columnDefs, owner.keyIndexes);
		owner.reloadEditTable();
		owner.summaryRows = SalesRecordStore.queryDetailRows(owner.conn, owner.detailFormName, owner.detailColumnDefs, owner.columnDefs, owner.keyIndexes);
		owner.reloadSummaryTable();
	}

	/** selects the row selectedRow of the list and shows its record */
	private void moveTo() {
		// Scrolls to, selects and sets the selection on selectedRow, then reads that row's key
		// values from the table. selectedRow must already be a valid index.
		owner.rowTable.setTopIndex(owner.selectedRow);
		owner.rowTable.select(owner.selectedRow);
		owner.rowTable.setSelection(owner.selectedRow);
		owner.keyIndexes = SalesRecordStore.tableRowValues(owner.columnDefs, owner.rowTable, owner.selectedRow);
		showRecord();
	}

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		final String item = toolItem.getText();
		if (item.equals("整理")) {
			owner.rows = SalesRecordStore.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.keyExpression);
			// After the reload, the keys come from the reloaded rows at the old selectedRow, not
			// from the table.
			owner.keyIndexes = SalesRecordStore.rowValuesAt(owner.columnDefs, owner.rows, owner.selectedRow);
			owner.reloadRowTable();
			showRecord();
		} else if (item.equals("上頁")) {
			// Paging back starts at the top visible index and moves smallGap − 1 rows, clamped at
			// 0: top 40 with gap 20 gives row 21.
			owner.selectedRow = owner.rowTable.getTopIndex() - owner.smallGap + 1;
			if (owner.selectedRow <= 0) owner.selectedRow = 0;
			moveTo();
		} else if (item.equals("下頁")) {
			// Paging forward with top 40 and gap 20 gives row 59, clamped to the last item.
			owner.selectedRow = owner.rowTable.getTopIndex() + owner.smallGap - 1;
			if (owner.selectedRow >= owner.rowTable.getItemCount()) owner.selectedRow = owner.rowTable.getItemCount() - 1;
			moveTo();
		} else if (item.equals("前端")) {
			owner.selectedRow = 0;
			moveTo();
		} else if (item.equals("末端")) {
			// With an empty list the last index would be −1, so row 0 is used instead.
			owner.selectedRow = owner.rowTable.getItemCount() - 1 < 0 ? 0 : owner.rowTable.getItemCount() - 1;
			moveTo();
		} else if (item.equals("新增")) {
			final Vector inserted = SalesRecordStore.insertRecord(owner.window, owner.conn, owner.formName, owner.columnDefs);
			// An empty vector from insertRecord means nothing was inserted, and the window is left
			// unchanged.
			if (inserted.size() > 0) {
				owner.rows = SalesRecordStore.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.keyExpression);
				owner.keyIndexes = inserted;
				owner.reloadRowTable();
				showRecord();
				new Thread(new CellKeyListener(owner, 1, 2)).start();
				// ItemRefreshTask does its work in its constructor, so the line editors are built
				// here on this thread. Passing −1, −1 asks for no focus cell.
				new Thread(new ItemRefreshTask(owner, -1, -1)).start();
				owner.setEditMode(false);
			}
		} else if (item.equals("刪除")) {
			// Deletion is tried only on a non-empty list, and the list reloads only when
			// deleteChecked reports success. The selection then returns to row 0.
			if (owner.rowTable.getItemCount() > 0
					&& SalesRecordStore.deleteChecked(owner.window, owner.conn, owner.formName, owner.columnDefs, owner.rowTable, owner.detailFormName)) {
				owner.rows = SalesRecordStore.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.keyExpression);
				owner.selectedRow = 0;
				owner.keyIndexes = SalesRecordStore.rowValuesAt(owner.columnDefs, owner.rows, owner.selectedRow);
				owner.reloadRowTable();
				showRecord();
			}
		} else if (item.equals("轉檔")) {
			final MessageBox box = new MessageBox(owner.window, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			box.setText("");
			box.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
			// The export runs only after the user answers Yes.
			if (box.open() == SWT.YES) {
				ExcelExporter3.exportTable(owner.window, owner.conn, owner.formName, owner.detailFormName, owner.columnDefs, owner.detailColumnDefs, owner.rowTable, title);
			}
		} else if (item.equals("離開")) {
			owner.window.close();
		}
	}
}

/*
 * Handles clicks on the data-entry window's toolbar, choosing an action by the clicked item's
 * label text. Every branch reads and writes the shared fields of the DataEntryWindow, such as the
 * connection, form code, column definitions, the selected row and the main, detail and summary row
 * sets, and then asks the window to redraw. The navigation branches share one sequence: compute
 * and clamp currentRow, select that row, read its values back from the main table into
 * selectedRow, and only then reload the summary rows, because that load is keyed by selectedRow.
 * Other labels reload everything, prepare a blank new record, delete checked rows, export to a
 * spreadsheet or close the shell.
 */
package ui;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.editor.DbUtil;
import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarActionAdapter extends SelectionAdapter {
	private DataEntryWindow page;
	private final ToolItem toolItem;
	private final String title;
	
	/**
	 * The title is used only to build the export file name.
	 */
	ToolbarActionAdapter(DataEntryWindow window, ToolItem item, String s) {
		super();
		page = window;
		toolItem = item;
		title = s;
	}
	
	public final void widgetSelected(SelectionEvent event) {
		if (toolItem.getText().equals("整理")) {
			// The main rows are reloaded by keyValue, but the detail and summary rows are fetched
			// with the existing selectedRow, which this branch does not re-read from the table.
			page.mainRows = RecordStore.loadWithProgress(page.conn, page.formCode, page.columnDefs, page.keyValue);
			page.detailRows = RecordStore.fetchRecord(page.conn, page.formCode, page.columnDefs, page.selectedRow);
			page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
			page.refreshDetailTexts();
			page.fillMainTable();
			page.refreshSummary();
		}
		else {
			int n;
			if (toolItem.getText().equals("往上")) {
				n = page.mainTable.getSelectionIndex();
				// This moves up one row, for example from selection 5 to row 4. When nothing is
				// selected, getSelectionIndex gives -1, and the clamp below turns the result into
				// 0.
				page.currentRow = n - 1;
				if (page.currentRow <= 0) {
					page.currentRow = 0;
				}
				page.selectRow(page.currentRow);
				page.selectedRow = RecordStore.tableRowValues(page.columnDefs, page.mainTable, page.currentRow);
				page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
				page.refreshSummary();
			}
			else if (toolItem.getText().equals("往下")) {
				n = page.mainTable.getSelectionIndex();
				page.currentRow = n + 1;
				// The clamp keeps the row on the last item, so a selection already at the bottom
				// stays there.
				if (page.currentRow >= page.mainTable.getItemCount()) {
					page.currentRow = page.mainTable.getItemCount() - 1;
				}
				page.selectRow(page.currentRow);
				page.selectedRow = RecordStore.tableRowValues(page.columnDefs, page.mainTable, page.currentRow);
				page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
				page.refreshSummary();
			}
			else if (toolItem.getText().equals("上頁")) {
				n = page.mainTable.getSelectionIndex();
				// A page step is defaultLength minus one rows. For example, with defaultLength 10
				// and selection 15, the new row is 15 - 10 + 1 = 6, and any result at or below 0
				// becomes the first row.
				page.currentRow = n - page.defaultLength + 1;
				if (page.currentRow <= 0) {
					page.currentRow = 0;
				}
				page.selectRow(page.currentRow);
				page.selectedRow = RecordStore.tableRowValues(page.columnDefs, page.mainTable, page.currentRow);
				page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
				page.refreshSummary();
			}
			else if (toolItem.getText().equals("下頁")) {
				n = page.mainTable.getSelectionIndex();
				// With defaultLength 10 and selection 15, the new row is 24, which is then clamped
				// to the last item index.
				page.currentRow = n + page.defaultLength - 1;
				if (page.currentRow >= page.mainTable.getItemCount()) {
					page.currentRow = page.mainTable.getItemCount() - 1;
				}
				page.selectRow(page.currentRow);
				page.selectedRow = RecordStore.tableRowValues(page.columnDefs, page.mainTable, page.currentRow);
				page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
				page.refreshSummary();
			}
			else if (toolItem.getText().equals("前端")) {
				page.currentRow = 0;
				page.selectRow(page.currentRow);
				page.selectedRow = RecordStore.tableRowValues(page.columnDefs, page.mainTable, page.currentRow);
				page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
				page.refreshSummary();
			}
			else if (toolItem.getText().equals("末端")) {
				// On an empty table this branch picks row 0 instead of -1.
				if (page.mainTable.getItemCount() - 1 < 0) {
					page.currentRow = 0;
				}
				else {
					page.currentRow = page.mainTable.getItemCount() - 1;
				}
				page.selectRow(page.currentRow);
				page.selectedRow = RecordStore.tableRowValues(page.columnDefs, page.mainTable, page.currentRow);
				page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
				page.refreshSummary();
			}
			else {
				if (toolItem.getText().equals("新增")) {
					String formCode;
					// This builds (column name, preset value) pairs. Form d_mc1 gets a serial
					// number with prefix "L" and d_mc2 one with prefix "M", both built from
					// today's date, and each also gets date_adv set to today. Other form codes
					// start with no presets.
					Vector<String[]> vector = new Vector<>();
					if ((formCode = page.formCode).equals("d_mc1")) {
						vector.addElement(new String[] {
							"made_id", RecordStore.nextSerialNumber(DatabaseManager.getPosConnection(), formCode, "L", "made_id", DbUtil.getDate())
						});
						vector.addElement(new String[] {
							"date_adv", DbUtil.getDate()
						});
					}
					else if (formCode.equals("d_mc2")) {
						vector.addElement(new String[] {
							"made_id", RecordStore.nextSerialNumber(DatabaseManager.getPosConnection(), formCode, "M", "made_id", DbUtil.getDate())
						});
						vector.addElement(new String[] {
							"date_adv", DbUtil.getDate()
						});
					}
					Vector<String[]> vector2 = vector;
					// Each column slot must have a matching entry in detailRows, valueTexts,
					// fieldLabels, lookupButtons and choiceButtons. Entry [4] of the column
					// definition is parsed as the text limit, and a non-numeric value makes
					// Integer.valueOf throw.
					for (int i = 0; i < page.columnDefs.size(); i++) {
						String[] array = (String[])page.detailRows.get(i);
						int int1 = Integer.valueOf(((String[])page.columnDefs.get(i))[4]);
						page.valueTexts[i].setText("");
						page.valueTexts[i].setEnabled(true);
						// A preset is copied into the field only when the column name at [1]
						// matches the pair's first element. The first match wins.
						for (int j = 0; j < vector2.size(); j++) {
							String[] array2 = vector2.get(j);
							if (((String[])page.columnDefs.get(i))[1].equals(array2[0])) {
								page.valueTexts[i].setText(array2[1]);
								break;
							}
						}
						// Labelled fields after the first are disabled. On d_mc forms, indices 3,
						// 8 and 10, and 7 and 9 on d_mc1 or d_mc2, are re-enabled as read-only so
						// their values can be seen but not typed. The lookup button's visibility
						// set here is replaced by the check further down.
						if (i > 0) {
							if (page.fieldLabels[i].getText().length() > 0) {
								page.valueTexts[i].setEnabled(false);
								page.lookupButtons[i].setVisible(false);
								if (page.formCode.startsWith("d_mc") && 
									(i == 3 || i == 8 || i == 10)) {
									page.valueTexts[i].setEnabled(true);
									page.valueTexts[i].setEditable(false);
								}
								else if (page.formCode.equals("d_mc1") && 
									(i == 7 || i == 9)) {
									page.valueTexts[i].setEnabled(true);
									page.valueTexts[i].setEditable(false);
								}
								else if (page.formCode.equals("d_mc2") && 
									(i == 7 || i == 9)) {
									page.valueTexts[i].setEnabled(true);
									page.valueTexts[i].setEditable(false);
								}
							}
						}
						// A field backed by a pair of choice buttons gets the first option
						// selected and accepts a single character.
						if (page.choiceButtons[i][0] != null) {
							page.choiceButtons[i][0].setSelection(true);
							page.choiceButtons[i][1].setSelection(false);
							page.valueTexts[i].setTextLimit(1);
						}
						else {
							page.valueTexts[i].setTextLimit(int1);
						}
						// The lookup button shows only for fields without choice buttons whose
						// detailRows entry [4] is non-empty.
						if (page.choiceButtons[i][0] == null && array[4].length() > 0) {
							page.lookupButtons[i].setVisible(true);
						}
						else {
							page.lookupButtons[i].setVisible(false);
						}
					}
					// This is a blank summary grid of 10 rows, where the first column holds the
					// row numbers 1 to 10 and the other cells are empty.
					Vector vector3 = new Vector();
					for (int k = 0; k < 10; k++) {
						String[] array4 = new String[page.summaryTable.getColumnCount()];
						for (int l = 0; l < page.summaryTable.getColumnCount(); l++) {
							array4[l] = ((l == 0) ? (k + 1) + "" : "");
						}
						vector3.addElement(array4);
					}
					page.fillSummaryTable(vector3);
					page.setEditMode(true);
					page.valueTexts[0].setFocus();
					// CellEditorBuilder starts on its own thread only after edit mode is on and
					// focus is placed in the first field.
					new Thread(new CellEditorBuilder(page)).start();
					// The save handler reads this mode to tell an insert from an update.
					page.mode = "新增";
					return;
				}
				// Delete runs only when the table has rows. After a successful delete, the
				// selected row's values are read from the table before fillMainTable repopulates
				// it.
				if (toolItem.getText().equals("刪除") && page.mainTable.getItemCount() > 0) {
					if (RecordStore.deleteCheckedRows(page.mainShell, page.conn, page.formCode, page.columnDefs, page.mainTable, page.reportType)) {
						page.currentRow = page.mainTable.getSelectionIndex();
						page.mainRows = RecordStore.loadWithProgress(page.conn, page.formCode, page.columnDefs, page.keyValue);
						page.selectedRow = RecordStore.tableRowValues(page.columnDefs, page.mainTable, page.currentRow);
						page.detailRows = RecordStore.fetchRecord(page.conn, page.formCode, page.columnDefs, page.selectedRow);
						page.fillMainTable();
						page.selectRow(page.currentRow);
					}
				}
				else if (toolItem.getText().equals("轉檔")) {
					if (MessageDialogs.confirm(page.mainShell, "是否要將資料庫檔案轉成excel(.xls)格式  ?")) {
						String string;
						// For these form families the file name is the title's text before its
						// first space plus the stock id, so the title "Stock List" gives "Stock"
						// followed by the id. A title without a space yields just the stock id.
						if ((page.formCode.startsWith("d_matr")) || page.formCode.startsWith("d_mpd_in") || page.formCode.startsWith("d_mpd_io")) {
							String xlsFileName = "";
							if (title.contains(" ")) {
								xlsFileName = title.replace(" ", "@@").split("@@")[0];
							}
							string = xlsFileName + DatabaseManager.configHolder.getStockId();
						}
						else {
							string = title;
						}
						ExcelExporter3.exportTable(page.mainShell, page.conn, page.formCode, page.reportType, page.columnDefs, page.summaryColumnDefs, page.mainTable, string);
					}
				}
				else if (toolItem.getText().equals("離開")) {
					page.mainShell.close();
				}
			}
		}
	}
}

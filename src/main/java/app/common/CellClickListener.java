/*
 * Turns a click on the owner window's table into an edit of the clicked cell. It scans the visible
 * rows for the cell under the point. Columns 0 and 1 are refused, and columns up to 4 first start
 * a login dialog and stop when no station address is set. A non-empty lookup code in the column
 * metadata opens QuickSelectWindow and saves its answer. Otherwise a Text editor is laid over the
 * cell and CellEditListener commits it. Columns 3 and 4 go through DbUtil's AES decrypt before
 * editing and encrypt before saving, keyed by the column 1 text.
 */
package app.common;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.menu.QuickSelectWindow;
import app.editor.DbUtil;

final class CellClickListener implements Listener {
	final OperatorTableWindow owner;

	CellClickListener(OperatorTableWindow window) {
		this.owner = window;
	}

	public final void handleEvent(Event event) {
		Rectangle clientArea = this.owner.table.getClientArea();
		Point clickPoint = new Point(event.x, event.y);
		// Scanning starts at the top visible row. A row with no cell intersecting the client area
		// ends the handler, since the rows after it are off-screen too.
		for (int rowIndex = this.owner.table.getTopIndex(); rowIndex < this.owner.table.getItemCount(); rowIndex++) {
			boolean found = false;
			TableItem item = this.owner.table.getItem(rowIndex);
			for (int columnIndex = 0; columnIndex < this.owner.table.getColumnCount(); columnIndex++) {
				Rectangle cellBounds = item.getBounds(columnIndex);
				if (cellBounds.contains(clickPoint)) {
					final int column = columnIndex;
					// For column 0 the break happens before found is set, so the handler returns
					// right after the message.
					if (columnIndex <= 1) {
						MessageBox msgBox = new MessageBox(this.owner.shell, SWT.OK | SWT.ICON_ERROR);
						msgBox.setText("提示訊息");
						msgBox.setMessage("公司代碼及代號不能更改\n\n");
						msgBox.open();
						break;
					}
					this.owner.table.getItem(rowIndex).getText(1);
					AppSettings config = DatabaseManager.config;
					if (column <= 4) {
						new Thread(new LoginDialog(this.owner.shell, true)).start();
						config = DatabaseManager.config;
						if (config.selectedStationAddress.length() == 0) {
							break;
						}
					}
					// Column metadata holds the lookup code in slot 0, the text limit as a decimal
					// string in slot 4, and the input type in slot 6.
					String[] columnInfo = (String[]) this.owner.columns.get(column);
					String colCode = columnInfo[0];
					int maxLength = Integer.valueOf(columnInfo[4]).intValue();
					String colType = columnInfo[6];
					String originalValue = this.owner.table.getItem(rowIndex).getText(column);
					final int selectedIndex = rowIndex;
					// Every field entry gets slot 9 set from this row's column named in slot 8,
					// and slot 10 cleared, so fields hold the clicked row's current values.
					for (int p = 0; p < this.owner.fields.size(); p++) {
						String[] fieldInfo = (String[]) this.owner.fields.get(p);
						int fieldCol = Integer.valueOf(((String[]) this.owner.fields.get(p))[8]).intValue();
						fieldInfo[9] = this.owner.table.getItem(rowIndex).getText(fieldCol);
						fieldInfo[10] = "";
						this.owner.fields.set(p, fieldInfo);
					}
					this.owner.topIndex = rowIndex;
					QuickSelectWindow quickSelectWindow;
					if (colCode.length() > 0) {
						String key = item.getText(1);
						try {
							if (column >= 3 && column <= 4) {
								String saleMoney = item.getText(column);
								item.setText(column, DbUtil.decryptAes(key, saleMoney, false));
							}
							boolean shouldContinue = true;
							quickSelectWindow = new QuickSelectWindow(this.owner.shell, colCode, this.owner.table.getItem(rowIndex).getText(column));
							new Thread(quickSelectWindow).start();
							// The first result decides: the text "null" empties the cell, other
							// non-empty text replaces it, and empty text skips the save. With no
							// result at all the row is still saved.
							Vector vector = DatabaseManager.queryState.getResults();
							if (vector.size() > 0) {
								String result = (String) vector.get(0);
								if (result.equals("null")) {
									this.owner.table.getItem(rowIndex).setText(column, "");
								} else if (result.length() > 0) {
									this.owner.table.getItem(rowIndex).setText(column, result);
								} else {
									shouldContinue = false;
								}
							}
							if (shouldContinue) {
								if (column >= 3 && column <= 4) {
									String saleMoney = item.getText(column);
									try {
										item.setText(column, DbUtil.encryptAes(key, saleMoney, false));
									} catch (Exception e) {
										// ignored
									}
								}
								// A return of 1 means the row was saved. Otherwise the old text is
								// put back, and -1 is shown as a database access error while any
								// other value is shown as a duplicate unique key.
								int saveResult = this.owner.saveRow(rowIndex);
								if (saveResult == 1) {
									this.owner.rows = this.owner.loadRows();
									this.owner.refreshTable();
								} else {
									this.owner.table.getItem(rowIndex).setText(column, originalValue);
									MessageBox msgBox = new MessageBox(this.owner.shell, SWT.OK | SWT.ICON_ERROR);
									msgBox.setText("提示訊息");
									msgBox.setMessage(new StringBuilder("存檔失敗\n\n").append(saveResult == -1 ? "存取資料庫有誤" : "唯一鍵值重覆").append("\n").toString());
									msgBox.open();
								}
							}
						} catch (Exception e) {
							// Any exception in lookup, decrypt or save ends the handler without a
							// message.
							return;
						}
						return;
					} else {
						String key = item.getText(1);
						String displayedText = item.getText(column);
						if (column >= 3 && column <= 4) {
							try {
								displayedText = DbUtil.decryptAes(key, displayedText, false);
								item.setText(column, displayedText);
							} catch (Exception e) {
								// ignored
							}
						}
						TableEditor editor = new TableEditor(this.owner.table);
						editor.horizontalAlignment = SWT.LEFT;
						editor.grabHorizontal = true;
						// The editor is capped at maxLength characters and gets a yellow
						// background and a verify filter by colType. Its focus and traversal
						// events go to CellEditListener.
						final Text cellEditor = new Text(this.owner.table, SWT.BORDER | SWT.LEFT);
						cellEditor.setFont(DatabaseManager.fontRegistry.getFont(12));
						cellEditor.setText(item.getText(column));
						cellEditor.setTextLimit(maxLength);
						cellEditor.setBackground(new Color(this.owner.display, new RGB(255, 255, 0)));
						CellEditListener editListener = new CellEditListener(this, cellEditor, column, key, item, selectedIndex, originalValue);
						cellEditor.addVerifyListener(new InputVerifyListener(this, colType));
						cellEditor.addListener(SWT.FocusIn, editListener);
						cellEditor.addListener(SWT.FocusOut, editListener);
						cellEditor.addListener(SWT.Traverse, editListener);
						editor.setEditor(cellEditor, item, column);
						cellEditor.selectAll();
						// setFocus fires FocusIn, whose handler moves the caret to the end of the
						// text.
						cellEditor.setFocus();
					}
				}
				if (!found && cellBounds.intersects(clientArea)) {
					found = true;
				}
			}
			if (!found) {
				return;
			}
		}
	}
}

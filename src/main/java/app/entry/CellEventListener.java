/*
 * Handles Traverse, FocusIn and FocusOut for one editing cell at row i, column j, reaching the
 * window's shared cellTexts and cellCombos arrays through the CellInitializer that built them.
 * Return or Escape runs validateCell. A true result either calls showProgress or moves on with
 * focusNext, and a false one puts focus back on the same cell. Focus changes recolour the cell:
 * yellow when it is left, orange when it is entered, and green when a read-only Text is entered
 * and skipped. The widget kind is told apart by searching the widget's string form for "Text" or
 * "CCombo".
 */
package app.entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class CellEventListener implements Listener {

	private CellInitializer cellInitializer;

	private final String fieldName;
	private final String type;
	private final int length;
	private final boolean upperCase;
	private final String inputMask;
	private final String selectSpec;
	private final boolean required;
	private final String referItem;
	/**
	 * Row and column of the cell this listener serves, used to index both widget arrays.
	 */
	private final int i;
	private final int j;

	CellEventListener(CellInitializer cellInitializer, String fieldName, String type, int length, boolean upperCase, String inputMask,
			String selectSpec, boolean required, String referItem, int i, int j) {
		this.cellInitializer = cellInitializer;
		this.fieldName = fieldName;
		this.type = type;
		this.length = length;
		this.upperCase = upperCase;
		this.inputMask = inputMask;
		this.selectSpec = selectSpec;
		this.required = required;
		this.referItem = referItem;
		this.i = i;
		this.j = j;
	}

	public final void handleEvent(Event event) {

		if (event.type == SWT.Traverse && (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_ESCAPE)) {

			String owner = event.widget.toString();

			// A true result lets the key proceed; false keeps the user on this cell.
			boolean resume = cellInitializer.editor.validateCell(owner, cellInitializer.editor.detailTable, fieldName, type, length, upperCase,
					inputMask, selectSpec, required, referItem, i, j, cellInitializer.editor.cellTexts,
					cellInitializer.editor.cellCombos);

			if (resume) {

				// Escape ends editing through showProgress, passing the editing flag that
				// CellModifyListener sets on any change. Return on the last row does the same;
				// both arrays have one entry per table row, so either length check tests for the
				// last row.
				if (event.detail == SWT.TRAVERSE_ESCAPE) {

					cellInitializer.editor.showProgress(cellInitializer.editor.editing);

				} else if (event.detail == SWT.TRAVERSE_RETURN
						&& (i == cellInitializer.editor.cellTexts.length - 1 || i == cellInitializer.editor.cellCombos.length - 1)) {
					// 最後一列
					cellInitializer.editor.showProgress(cellInitializer.editor.editing);

				} else {
					// Return on any earlier row moves focus forward from row i.
					cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);
				}

			}
			// 資料有誤，焦點留在原位
			else {

				// Refocuses the Text when the event came from one, otherwise the combo of this
				// cell.
				if (owner.contains("Text") && cellInitializer.editor.cellTexts[i][j] != null) {

					cellInitializer.editor.cellTexts[i][j].setFocus();

				} else if (cellInitializer.editor.cellCombos[i][j] != null) {

					cellInitializer.editor.cellCombos[i][j].setFocus();

				}

			}

		} else if (event.type == SWT.FocusOut) {

			String owner = event.widget.toString();

			if (owner.contains("Text")) {

				if (cellInitializer.editor.cellTexts[i][j] != null) {
					// Yellow is the idle colour CellInitializer gives editable cells, and it is
					// restored when the cell is left.
					cellInitializer.editor.cellTexts[i][j].setBackground(new Color(cellInitializer.editor.display, new RGB(255, 255, 0)));
				}

			} else if (owner.contains("CCombo")) {

				if (cellInitializer.editor.cellCombos[i][j] != null) {
					cellInitializer.editor.cellCombos[i][j].setBackground(new Color(cellInitializer.editor.display, new RGB(255, 255, 0)));
				}

			}

		} else if (event.type == SWT.FocusIn) {

			// 當 editor在 取得 焦點 時 但皆 為 不可編輯狀態 ，直接焦點 轉移。

			String owner = event.widget.toString();

			if (owner.contains("Text")) {

				if (cellInitializer.editor.cellTexts[i][j] == null || cellInitializer.editor.cellTexts[i][j].getEditable() == false) {

					// A read-only Text is coloured green and passed over by moving focus on, so
					// the cursor does not rest in it.
					cellInitializer.editor.cellTexts[i][j].setBackground(new Color(cellInitializer.editor.display, new RGB(0, 255, 128)));

					cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);

				}

				else {

					// 即將 準備進行編輯，在 這裡 做前置處 理 。

					if (cellInitializer.editor.detailTable == cellInitializer.editor.detailTable
							&& fieldName.endsWith("_sname")) {

						// For a field ending in _sname, an empty cell is prefilled from the same
						// column in the row above, cut to four characters: "ABCDEF" gives "ABCD",
						// "AB" stays "AB", and an empty source leaves the cell empty.
						if (cellInitializer.editor.cellTexts[i][j].getText().length() == 0) {

							String sname = cellInitializer.editor.cellTexts[i - 1][j].getText();

							int size = sname.length();

							if (size >= 4) {
								cellInitializer.editor.cellTexts[i][j].setText(sname.substring(0, 4));
							}

							else if (size > 0) {
								cellInitializer.editor.cellTexts[i][j].setText(sname.substring(0, size));
							}

						}

					}

					
					// The caret goes to the end, then selectAll selects the whole text so typing
					// replaces it; orange marks the cell being edited.
					cellInitializer.editor.cellTexts[i][j].setSelection(cellInitializer.editor.cellTexts[i][j].getText().length());
					cellInitializer.editor.cellTexts[i][j].setBackground(
							new Color(cellInitializer.editor.display, new RGB(255, 128, 0)));
					cellInitializer.editor.cellTexts[i][j].selectAll();
					

				}

			}

			else if (owner.contains("CCombo")) {
				// cellCombos
				if (cellInitializer.editor.cellCombos[i][j] == null) {
					cellInitializer.editor.cellCombos[i][j].setBackground(new Color(cellInitializer.editor.display, new RGB(0, 255, 128)));

					cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);

				} else {

					// Orange marks the combo as the cell being edited.
					cellInitializer.editor.cellCombos[i][j].setBackground(new Color(cellInitializer.editor.display, new RGB(255, 128, 0)));
				}

			}

		}

	}

}

/*
 * Runs the lookup, validation and focus move for a detail-grid cell when it is double-clicked;
 * CellEditorBuilder attaches it only to cells with a non-empty lookup key and no 'x' read-only
 * flag, so key is never empty here.
 */
package ui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
		 * 明細框欄位按兩下：彈出查詢並呼叫欄位驗證。
		 */
		final class CellDoubleClickListener implements MouseListener {
	        private CellEditorBuilder parent;
			private final String key;
	        private final int row;
	        private final int column;
	        private final String mapping;
	        private final String formula;
			CellDoubleClickListener(CellEditorBuilder parent, String key, int row, int column, String mapping,
					String formula) {
	            this.parent = parent;
				this.key = key;
				this.row = row;
				this.column = column;
				this.mapping = mapping;
				this.formula = formula;
			}
			@Override
			public final void mouseDoubleClick(MouseEvent event) {
				// The lookup fills the cell first, so the validation below sees the chosen value;
				// focus then moves on whatever the validation returns.
				parent.owner.lookupValue(parent.owner.gridTexts, key, row, column);
				String datay = parent.owner.gridTexts[row][column].getText();
				parent.owner.gridTexts[row][column].setText(datay);
				parent.owner.validateField(parent.owner.summaryTable, mapping, formula, row, column, parent.owner.gridTexts);
				parent.owner.focusNext(parent.owner.gridTexts, row, column);
			}
			@Override
			public final void mouseDown(MouseEvent event) {
			}
			@Override
			public final void mouseUp(MouseEvent event) {
			}
		}

/*
 * Recolours a detail-grid cell as it gains or loses focus and records the last editable cell
 * focused in owner.lastSelection; focus that lands on a read-only cell is passed on with
 * focusDown.
 */
package ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
		 * 明細框欄位焦點：取得焦點時設定為「作用中」顏色，失去焦點時還原。
		 */
		final class CellFocusListener implements FocusListener {
	        private CellEditorBuilder parent;
			private final int row;
	        private final int column;
			CellFocusListener(CellEditorBuilder parent, int row, int column) {
	            this.parent = parent;
				this.row = row;
				this.column = column;
			}
			@Override
			public final void focusGained(FocusEvent event) {
		        if (parent.owner.gridTexts[row][column] != null && parent.owner.gridTexts[row][column].getEditable()) {
		            // The caret goes to the end before selectAll, so the whole value is selected
		            // and typing replaces it.
		            parent.owner.gridTexts[row][column].setSelection(parent.owner.gridTexts[row][column].getText().length());
		            parent.owner.gridTexts[row][column].setBackground(new Color(parent.owner.display, new RGB(255, 128, 0)));
		            parent.owner.gridTexts[row][column].selectAll();
		            parent.owner.lastSelection = new int[] { row, column };
		        }
		        else {
		            parent.owner.gridTexts[row][column].setBackground(new Color(parent.owner.display, new RGB(0, 255, 128)));
		            // Forwards focus, so read-only cells are skipped when moving through the grid.
		            parent.owner.focusDown(parent.owner.gridTexts, row, column);
		        } // if
			}
			@Override
			public final void focusLost(FocusEvent event) {
		        if (parent.owner.gridTexts[row][column] != null) {
		            // Restores the yellow used for writable cells.
		            parent.owner.gridTexts[row][column].setBackground(new Color(parent.owner.display, new RGB(255, 255, 0)));
		        }
			}
		}

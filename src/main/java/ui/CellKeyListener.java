/*
 * Handles keys in an editable detail-grid cell. F1 runs the owner's lookup and then validation,
 * and moves to the next cell. F2 shows stock figures for the product code in column 3 on forms
 * whose code starts with 'd_mc'. The arrow and Enter keys validate the cell before moving focus,
 * and focus moves only when validateField returns true, so an invalid value keeps the cursor in
 * place.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import app.picker.MessageDialogs;

/**
		 * 明細框欄位按鍵：F1 呼叫選單、F2 商品庫存查詢（僅 d_mc 類）、上下鍵與 Enter 驗證並移動焦點。
		 */
		final class CellKeyListener implements KeyListener {
	        private CellEditorBuilder parent;
			private final String key;
	        private final int row;
	        private final int column;
	        private final String mapping;
	        private final String formula;

			CellKeyListener(CellEditorBuilder parent, String key, int row, int column, String mapping,
					String formula) {
	            this.parent = parent;
				this.key = key;
				this.row = row;
				this.column = column;
				this.mapping = mapping;
				this.formula = formula;
			}
			@Override
			public final void keyPressed(KeyEvent event) {
		        int coldrn = -1;
		        String datay;
		        String msg;
		        if (event.keyCode == SWT.F1 || event.keyCode == SWT.F1) {
		            // Cells without a lookup key ignore F1.
		            if (key.length() > 0) {
		                parent.owner.lookupValue(parent.owner.gridTexts, key, row, column);
		                datay = parent.owner.gridTexts[row][column].getText();
		                parent.owner.gridTexts[row][column].setText(datay);
		                parent.owner.validateField(parent.owner.summaryTable, mapping, formula, row, column, parent.owner.gridTexts);
		                parent.owner.focusNext(parent.owner.gridTexts, row, column);
		            }
		        }
		        else
		        if (event.keyCode == SWT.F2 || event.keyCode == SWT.F2) {
		            // 商品庫存查詢
		        	if (parent.owner.formCode.startsWith("d_mc"))
		                coldrn = 3;
		            // coldrn stays -1 on other forms, so F2 does nothing there; on 'd_mc' forms an
		            // empty column-3 cell also shows nothing.
		            if (coldrn > 0 && parent.owner.gridTexts[row][coldrn].getText().length() > 0) {
		                String prno = parent.owner.gridTexts[row][coldrn].getText();
		                // The returned array must hold at least five entries: index 0 is shown as
		                // the storage location, and indexes 1 to 4 as the total and the A, B and C
		                // warehouse quantities.
		                String simj[] = ReportPrinter.getStockInfo(prno);
		                msg = new StringBuilder().append("商品編號 : ").append(prno).append("\n\n").
		                       append("庫位 : ").append(simj[0]).append("\n\n").
		                       append("庫存量總倉 : ").append(simj[1]).append("\n\n").
		                       append("庫存量A倉 : ").append(simj[2]).append("\n\n").
		                       append("庫存量B倉 : ").append(simj[3]).append("\n\n").
		                       append("庫存量C倉 : ").append(simj[4]).toString();
		                MessageDialogs.showInfo(parent.owner.mainShell, msg, false);
		            } // if
		        }
		        // This chain is separate from the F1/F2 chain, so each key press is checked
		        // against both.
		        if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN) {
		            // Down and up move focus only if the current cell validates; otherwise focus
		            // stays so the value can be corrected.
		            if (parent.owner.validateField(parent.owner.summaryTable, mapping, formula, row, column, parent.owner.gridTexts))
		                parent.owner.focusDown(parent.owner.gridTexts, row, column);
		        }
		        else
		        if (event.keyCode == SWT.ARROW_UP|| event.keyCode == SWT.UP) {
		            if (parent.owner.validateField(parent.owner.summaryTable, mapping, formula, row, column, parent.owner.gridTexts))
		                parent.owner.focusPrevious(parent.owner.gridTexts, row, column);
		        }
		        else
		        {
		            // Main and keypad Enter both validate and, on success, advance with focusNext,
		            // the same target that F1 and double-click use.
		            if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
		                if (parent.owner.validateField(parent.owner.summaryTable, mapping, formula, row, column, parent.owner.gridTexts))
		                    parent.owner.focusNext(parent.owner.gridTexts, row, column);
		            }
		        } // if
			}
			@Override
			public final void keyReleased(KeyEvent event) {
			}
		}

/*
 * Reacts to Traverse, FocusOut and FocusIn events for one cell of the window's parallel textCells
 * and comboCells grids, located by the row and column given at construction. The widget's string
 * form decides whether it is treated as a Text or a CCombo. Return and Escape first call
 * validateCell: a passing cell either ends editing through showProgressDialog or moves on with
 * focusNextCell, and a failing cell takes focus back. Focus changes colour cells: orange while
 * focused, yellow once left, and green for read-only text cells, which hand focus straight on.
 */
package app.grid;

/**
 * Handles traverse and focus events of an editor cell.
 */
final class CellEventHandler implements org.eclipse.swt.widgets.Listener {
    /**
     * The window and its grids are read through this holder each time an event arrives, not copied
     * at construction.
     */
    private EditorHolder state;
    /**
     * Cell context fixed when the listener is attached and passed unchanged to validateCell; row
     * and column also index this cell in both grids.
     */
    private final String columnKey;
    private final String cellKey;
    private final int tableIndex;
    private final boolean editable;
    private final String statusKey;
    private final String labelKey;
    private final boolean dirty;
    private final String lookupKey;
    private final int row;
    private final int column;

    CellEventHandler(EditorHolder holder, String columnKey, String cellKey, int tableIndex,
                     boolean editable, String statusKey, String labelKey, boolean dirty,
                     String lookupKey, int row, int column) {
        this.state = holder;
        this.columnKey = columnKey;
        this.cellKey = cellKey;
        this.tableIndex = tableIndex;
        this.editable = editable;
        this.statusKey = statusKey;
        this.labelKey = labelKey;
        this.dirty = dirty;
        this.lookupKey = lookupKey;
        this.row = row;
        this.column = column;
    }

    @Override
    public final void handleEvent(org.eclipse.swt.widgets.Event evt) {
        DataEntryWindow window = state.window;
        org.eclipse.swt.widgets.Table fieldTable = state.window.fieldTable;
        String colName = this.columnKey;
        String cell = this.cellKey;
        int tbl = this.tableIndex;
        boolean isEditable = this.editable;
        String status = this.statusKey;
        String label = this.labelKey;
        boolean isDirty = this.dirty;
        String lookup = this.lookupKey;
        int rowIdx = this.row;
        int colIdx = this.column;
        org.eclipse.swt.widgets.Text[][] textCells = state.window.textCells;
        org.eclipse.swt.custom.CCombo[][] comboCells = state.window.comboCells;

        // Other traverse details, such as Tab, fall through this handler untouched.
        if (evt.type == org.eclipse.swt.SWT.Traverse && (evt.detail == org.eclipse.swt.SWT.TRAVERSE_RETURN || evt.detail == org.eclipse.swt.SWT.TRAVERSE_ESCAPE)) {
			String _str;
			 // The widget string kept here is reused below to choose which control takes focus
			 // back after a failed validation.
			 if (window.validateCell(_str = evt.widget.toString(), fieldTable, colName, cell, tbl, isEditable, status, label, isDirty, lookup, rowIdx, colIdx, textCells, comboCells)) {
				
				 if(evt.detail==org.eclipse.swt.SWT.TRAVERSE_ESCAPE){
					 window.showProgressDialog(window.editable);
					 return;
				 }else if(evt.detail==org.eclipse.swt.SWT.TRAVERSE_RETURN && (rowIdx==textCells.length-1 || rowIdx==comboCells.length-1)){
					 window.showProgressDialog(window.editable);
					 return;
					 
				 } else {
					 window.focusNextCell(textCells, comboCells, rowIdx);
					 return;
				 }
			 } 
			 // Reached only when validation fails: focus returns to the same cell, the Text if the
			 // event came from one and it exists, otherwise the combo.
			 if (_str.contains("Text") && textCells[rowIdx][colIdx] != null) {
			        textCells[rowIdx][colIdx].setFocus();
			        return;
			    }
			 if(comboCells[rowIdx][colIdx] != null){
					 comboCells[rowIdx][colIdx].setFocus();
				 }
        }  else if (evt.type == org.eclipse.swt.SWT.FocusOut) {
        	String _str;
            // A cell that has lost focus stays yellow, marking it as visited.
            if ((_str = evt.widget.toString()).contains("Text")) {
                if(textCells[rowIdx][colIdx] != null){
                	textCells[rowIdx][colIdx].setBackground(new org.eclipse.swt.graphics.Color(window.display, new org.eclipse.swt.graphics.RGB(255, 255, 0)));
                }
            	
            } else if (_str.contains("CCombo")) {
            	if(comboCells[rowIdx][colIdx] != null){
            	comboCells[rowIdx][colIdx].setBackground(new org.eclipse.swt.graphics.Color(window.display, new org.eclipse.swt.graphics.RGB(255, 255, 0)));
            	}
            }
        } else if (evt.type == org.eclipse.swt.SWT.FocusIn) {
        	String _str;
            if ((_str = evt.widget.toString()).contains("Text")) {
            	// Only editable text cells keep focus; read-only ones go to the else branch.
            	if(textCells[rowIdx][colIdx] != null && textCells[rowIdx][colIdx].getEditable()){
            		// Prefill an empty short name with up to four characters of the cell above
                    if (fieldTable == window.fieldTable && colName.endsWith("_sname") && textCells[rowIdx][colIdx].getText().length()==0)
                    {
                                     	
                    		// Reads the cell one row up in the same column; "ABCDEF" gives "ABCD",
                    		// "AB" gives "AB", and an empty cell above leaves this one empty.
                    		String id ;
                                     	 
							if((id = textCells[rowIdx-1][colIdx].getText()).length()>=4)
							
							{		
								 textCells[rowIdx][colIdx].setText(id.substring(0, 4));}
								  
							else if(id.length()>0)
                                		
                                    {
                            			textCells[rowIdx][colIdx].setText(id.substring(0, id.length()));
                            		}                          		
                  }
            		// The caret goes to the end first, then selectAll marks the whole content, so
            		// typing replaces it.
            		textCells[rowIdx][colIdx].setSelection(textCells[rowIdx][colIdx].getText().length());
            		textCells[rowIdx][colIdx].setBackground(new org.eclipse.swt.graphics.Color(window.display, new org.eclipse.swt.graphics.RGB(255, 128, 0)));            		
            		textCells[rowIdx][colIdx].selectAll();
            	   return;
                  }
            		else{
            			// Read-only text cells turn green and pass focus on, so the cursor never
            			// stops on them.
            			textCells[rowIdx][colIdx].setBackground(new org.eclipse.swt.graphics.Color(window.display, new org.eclipse.swt.graphics.RGB(0, 255, 128)));
            			window.focusNextCell(textCells, comboCells, rowIdx);
            			return;
            		}
            	}
            	
             else if (_str.contains("CCombo")) {
            	if(comboCells[rowIdx][colIdx] == null){
            		 comboCells[rowIdx][colIdx].setBackground(new org.eclipse.swt.graphics.Color(window.display, new org.eclipse.swt.graphics.RGB(0, 255, 128)));
            		 window.focusNextCell(textCells, comboCells, rowIdx);
            		 return;
            	}
            	else{
            		// A focused combo turns orange like a text cell but keeps focus.
            		comboCells[rowIdx][colIdx].setBackground(new org.eclipse.swt.graphics.Color(window.display, new org.eclipse.swt.graphics.RGB(255, 128, 0)));
            	   }
            	}
            	
            	
            }
    }
}

/*
 * Handles key presses on one grid cell. F1 runs the cell action with the cell's phrase, or, when
 * there is none and a status key is set, starts a selection dialog on a separate thread. F2 runs
 * the action with the fixed phrase "phrase". After an action, or on an up or down arrow, the cell
 * goes through validateCell and focus moves to the previous or next cell. Cell context comes from
 * constructor fields, and the grids come from the shared holder on each key press.
 */
package app.grid;

/**
 * Key listener handling the F1/F2 cell actions and arrow navigation between cells.
 */
final class CellKeyListener implements org.eclipse.swt.events.KeyListener {
    private EditorHolder state;
    private final String columnKey;
    private final String cellKey;
    private final int tableIndex;
    /**
     * An empty phrase makes F1 fall through to the status-key lookup; a non-empty one takes
     * precedence.
     */
    private final String phrase;
    private final String statusKey;
    private final String labelKey;
    private final String lookupKey;
    private final boolean editable;
    private final boolean dirty;
    private final String sourceKey;
    private final int row;
    private final int column;

    CellKeyListener(EditorHolder holder, String columnKey, String cellKey, int tableIndex,
                    String phrase, boolean editable, String statusKey, String labelKey,
                    String lookupKey, boolean dirty, String sourceKey, int row, int column) {
        this.state = holder;
        this.columnKey = columnKey;
        this.cellKey = cellKey;
        this.tableIndex = tableIndex;
        this.phrase = phrase;
        this.editable = editable;
        this.statusKey = statusKey;
        this.labelKey = labelKey;
        this.lookupKey = lookupKey;
        this.dirty = dirty;
        this.sourceKey = sourceKey;
        this.row = row;
        this.column = column;
    }

    @Override
    public final void keyPressed(org.eclipse.swt.events.KeyEvent keyEvt) {
        DataEntryWindow window = state.window;
        org.eclipse.swt.widgets.Table fieldTable = state.window.fieldTable;
        String colName = this.columnKey;
        String cell = this.cellKey;
        int tbl = this.tableIndex;
        String phraseText = this.phrase;
        boolean isEditable = this.editable;
        String status = this.statusKey;
        String label = this.labelKey;
        String lookup = this.lookupKey;
        boolean isDirty = this.dirty;
        String src = this.sourceKey;
        int rowIdx = this.row;
        int colIdx = this.column;
        org.eclipse.swt.widgets.Text[][] textCells = state.window.textCells;
        org.eclipse.swt.custom.CCombo[][] comboCells = state.window.comboCells;

        // Every branch that casts the widget to Text first checks that this string contains
        // "Text".
        String _str = keyEvt.widget.toString();
        if (keyEvt.keyCode == org.eclipse.swt.SWT.F1) {
        	
        	if (_str.contains("Text") && phraseText.length() > 0) {
                org.eclipse.swt.widgets.Text _endCell = (org.eclipse.swt.widgets.Text) keyEvt.widget;
                window.runCellAction(textCells, phraseText, _endCell.getText(), rowIdx, colIdx);
                    // Writing the text back unchanged makes the Text raise a Modify event, so
                    // modify listeners see the value the action left.
                    String originalText = textCells[rowIdx][colIdx].getText();
                    textCells[rowIdx][colIdx].setText(originalText);
                    window.validateCell(_str, fieldTable, colName, cell, tbl, isEditable, label, lookup, isDirty, src, rowIdx, colIdx, textCells, comboCells);
                    window.focusNextCell(textCells, comboCells, rowIdx);
                
            
            } else if (_str.contains("Text") && status.length() > 0) {
                // Taken from the row field, the same value as rowIdx.
                int lookupRow = row;
                int lookupCol = colIdx;
                // start returns at once, so the table update and focus move below run without
                // waiting for the dialog to finish.
                Thread th = new Thread(new app.entry2.MultiSelectDialog(window.mainShell,status,textCells,lookupRow,lookupCol));
                th.start();
                
                window.updateTableCell(fieldTable, rowIdx, colIdx, textCells);
                window.focusNextCell(textCells, comboCells, rowIdx);
            }
        } else if (keyEvt.keyCode == org.eclipse.swt.SWT.F2 && _str.contains("Text"))
        		{
            // Logs the key code to standard error on each F2 press.
            System.err.println("F2 :"+keyEvt.keyCode);
            org.eclipse.swt.widgets.Text _endCell2 = (org.eclipse.swt.widgets.Text) keyEvt.widget;
            // F2 always passes the literal "phrase", whatever the cell's own phrase field holds.
            window.runCellAction(textCells, "phrase", _endCell2.getText(), rowIdx, colIdx);
            String originalText2 = textCells[rowIdx][colIdx].getText();
            textCells[rowIdx][colIdx].setText(originalText2);
            window.validateCell(_str, fieldTable, colName, cell, tbl, isEditable, label, lookup, isDirty, src, rowIdx, colIdx, textCells, comboCells);
            window.focusNextCell(textCells, comboCells, rowIdx); 
        
        } else if ((keyEvt.keyCode == org.eclipse.swt.SWT.ARROW_UP || keyEvt.keyCode == org.eclipse.swt.SWT.UP) || (keyEvt.keyCode == org.eclipse.swt.SWT.ARROW_DOWN || keyEvt.keyCode == org.eclipse.swt.SWT.DOWN)) {
            // Unlike the Return path, the validation result is not checked here, so the move
            // happens either way.
            window.validateCell(_str, fieldTable, colName, cell, tbl, isEditable, label, lookup, isDirty, src, rowIdx, colIdx, textCells, comboCells);
            if (keyEvt.keyCode == org.eclipse.swt.SWT.ARROW_UP || keyEvt.keyCode == org.eclipse.swt.SWT.UP) {
              window.focusPreviousCell(textCells, comboCells, rowIdx);
            } else if ((keyEvt.keyCode == org.eclipse.swt.SWT.ARROW_DOWN || keyEvt.keyCode == org.eclipse.swt.SWT.DOWN)) {
                window.focusNextCell(textCells, comboCells, rowIdx);
            }
        }
    }

    /**
     * Required by KeyListener; only key presses are handled.
     */
    @Override
    public final void keyReleased(org.eclipse.swt.events.KeyEvent keyEvt) {
        // no-op
    }
}

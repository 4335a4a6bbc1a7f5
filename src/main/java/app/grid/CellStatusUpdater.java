/*
 * On each change to a text or combo cell, writes an edit hint into the window's entry group title,
 * followed by pageNo and the cell's current text. It also sets window.editable, which the Escape
 * path hands to showProgressDialog.
 */
package app.grid;

/**
 * Shows the edit hint and the current cell text while a cell is modified.
 */
final class CellStatusUpdater implements org.eclipse.swt.events.ModifyListener {
    private EditorHolder state;
    private final int pageNo;
    private final int row;
    private final int column;

    CellStatusUpdater(EditorHolder holder, int pageNo, int row, int column) {
        this.state = holder;
        this.pageNo = pageNo;
        this.row = row;
        this.column = column;
    }

    @Override
    public final void modifyText(org.eclipse.swt.events.ModifyEvent textEvt) {
        String controlType;
        if ((controlType = textEvt.widget.toString()).contains("Text")) {
            state.window.entryGroup.setText("按<Esc>存檔並結束編輯|字串長度限制" + pageNo + "|" + state.window.textCells[row][column].getText());
        } else if (controlType.contains("CCombo")) {
        	// The combo hint uses doubled separators, unlike the text hint above.
        	state.window.entryGroup.setText("按<Esc>存檔並結束編輯||字串長度限制" + pageNo + "||" + state.window.comboCells[row][column].getText());
        }
        // Set on every modify event, even when the widget is neither kind.
        state.window.editable = true;
    }
}

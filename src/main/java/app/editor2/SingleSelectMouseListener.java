/*
 * Runs a single-select method on a text cell when it is double-clicked, then validates the value
 * and advances. handleFieldAction gets the shared fieldTexts grid, the method name, the cell's
 * current text and its coordinates. The cell's text is then read back and written again, and
 * applyFieldValue checks it against the column settings held here. Finally, focus moves to the
 * next field from the same row.
 */
package app.editor2;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

final class SingleSelectMouseListener implements MouseListener {
    private EditorSetupThread owner;

    private final String singleSelectMethod;
    private final int rowIndex;
    private final int columnIndex;
    private final String label;
    private final String typeFlags;
    private final int length;
    private final boolean required;
    private final String detailText;
    private final String noteText;
    private final boolean unique;
    private final String rangeSpec;

    /**
     * The settings after columnIndex are the same ones ComboSelectionAdapter holds, and they are
     * forwarded to applyFieldValue in the same order.
     */
    SingleSelectMouseListener(EditorSetupThread owner, String singleSelectMethod, int rowIndex, int columnIndex, String label, String typeFlags, int length, boolean required, String detailText, String noteText, boolean unique, String rangeSpec) {

        this.owner = owner;

        this.singleSelectMethod = singleSelectMethod;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.label = label;
        this.typeFlags = typeFlags;
        this.length = length;
        this.required = required;
        this.detailText = detailText;
        this.noteText = noteText;
        this.unique = unique;
        this.rangeSpec = rangeSpec;
    }

    @Override
    public final void mouseDown(MouseEvent event) {
    }

    @Override
    public final void mouseUp(MouseEvent event) {
    }

    @Override
    public final void mouseDoubleClick(MouseEvent event) {
        // The widget is cast to Text, so this listener must be attached only to Text cells, as
        // EditorSetupThread does.
        Text text = (Text) event.widget;
        String actionValue = text.getText();
        owner.editor.handleFieldAction(
                owner.editor.fieldTexts,
                singleSelectMethod,
                actionValue,
                rowIndex,
                columnIndex
        );

        /**
         * 置換
         */
        String value = owner.editor.fieldTexts[rowIndex][columnIndex].getText();
        owner.editor.fieldTexts[rowIndex][columnIndex].setText(value);

        // The boolean result is discarded here. In ComboSelectionAdapter, by contrast, focus moves
        // only when it is true.
        owner.editor.applyFieldValue(
                "Text",
                owner.editor.detailTable,
                label,
                typeFlags,
                length,
                required,
                detailText,
                noteText,
                unique,
                rangeSpec,
                rowIndex,
                columnIndex,
                owner.editor.fieldTexts,
                owner.editor.fieldCombos
        );

        /*
         ************************************************************************
         * 下一個作用欄位 [無視資料驗證結果]
         */
        owner.editor.focusNext(owner.editor.fieldTexts, owner.editor.fieldCombos, rowIndex);
    }
}

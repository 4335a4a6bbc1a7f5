/*
 * Keeps a read-only combo cell and its hidden text twin in step when a list entry is picked, then
 * validates the value and moves on. The picked value is written to both the text and the combo at
 * the same row and column. applyFieldValue then checks it against the column settings stored here,
 * and focus advances to the next field only when that check passes.
 */
package app.editor2;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ComboSelectionAdapter extends SelectionAdapter {
    private EditorSetupThread owner;

    /**
     * These are column settings captured when the cell was built. They are passed to
     * applyFieldValue unchanged and in this order, whatever their field names suggest.
     */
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

    ComboSelectionAdapter(
            EditorSetupThread owner,
            int rowIndex,
            int columnIndex,
            String label,
            String typeFlags,
            int length,
            boolean required,
            String detailText,
            String noteText,
            boolean unique,
            String rangeSpec
    ) {

        this.owner = owner;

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
    public final void widgetSelected(SelectionEvent event) {
        CCombo combo = (CCombo) event.widget;

        String target = combo.getText();
        // For an entry such as "01=Red", only the part before the first equals sign is kept,
        // giving "01". An entry of just "=" splits into an empty array, so neither widget is
        // changed.
        if (target.contains("=")) {
            String[] arr2 = target.split("=");
            if (arr2.length > 0) {
                owner.editor.fieldTexts[rowIndex][columnIndex].setText(arr2[0]);
                owner.editor.fieldCombos[rowIndex][columnIndex].setText(arr2[0]);
            }
        } else {
            owner.editor.fieldCombos[rowIndex][columnIndex].setText(target);
            owner.editor.fieldTexts[rowIndex][columnIndex].setText(target);
        }

        boolean b = owner.editor.applyFieldValue(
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

        if (b) {
            owner.editor.focusNext(owner.editor.fieldTexts, owner.editor.fieldCombos, rowIndex);
        }
    }
}

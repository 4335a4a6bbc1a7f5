/*
 * Selection handler for a combo cell editor. It copies the chosen item into both the combo and its
 * hidden Text, keeping only the part before an equals sign. It then runs the owner's applyInput
 * check with the field settings captured when the listener was created, and moves focus to the
 * next editor only if that check passes.
 */
package app.table;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ComboSelectionListener extends SelectionAdapter {
	private CellEditorSetupThread parent;
	private final int row;
	private final int column;
	private final String fieldName;
	private final String fieldType;
	private final int maxLength;
	private final boolean required;
	private final String extraValue;
	private final String extraLabel;
	private final boolean flag;
	private final String rangeSpec;

	ComboSelectionListener(CellEditorSetupThread parent, int row, int column,
			String fieldName, String fieldType, int maxLength,
			boolean required, String extraValue, String extraLabel,
			boolean flag, String rangeSpec) {
		super();
		this.parent = parent;
		this.row = row;
		this.column = column;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.maxLength = maxLength;
		this.required = required;
		this.extraValue = extraValue;
		this.extraLabel = extraLabel;
		this.flag = flag;
		this.rangeSpec = rangeSpec;
	}

	public final void widgetSelected(SelectionEvent event) {
		CCombo combo;
		String text;
		// For example, choosing 01=Red writes 01 to both widgets, while an item without = is
		// copied whole. The text is taken from the event's combo, but the writes go to the grid
		// slot at row and column.
		if ((text = (combo = ((CCombo) (Object) event.widget)).getText()).contains("=")) {
			String[] parts;
			if ((parts = text.split("=")).length > 0) {
				this.parent.owner.editTexts[row][column].setText(parts[0]);
				this.parent.owner.editCombos[row][column].setText(parts[0]);
			}
		} else {
			this.parent.owner.editCombos[row][column].setText(text);
			this.parent.owner.editTexts[row][column].setText(text);
		}

		boolean applied;
		// applyInput is told the value sits in a Text; when it returns false, focus stays on this
		// cell so the entry can be corrected.
		if (applied = this.parent.owner.applyInput("Text", this.parent.owner.editTable, this.fieldName,
				this.fieldType, this.maxLength, this.required, this.extraValue, this.extraLabel, this.flag, this.rangeSpec,
				this.row, this.column, this.parent.owner.editTexts, this.parent.owner.editCombos)) {
			this.parent.owner.focusNext(this.parent.owner.editTexts, this.parent.owner.editCombos, this.row);
		}
	}
}

/*
 * Mouse handler for a single-choice list cell. A double-click opens the owner's chooser with the
 * cell's current text. It then sets the cell's text again, runs applyInput with the field settings
 * captured when the listener was created, and finally moves focus to the next editor from this
 * row. Single presses and releases are ignored.
 */
package app.table;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

final class TextDoubleClickListener implements MouseListener {
	private CellEditorSetupThread owner;
	private final String listSource;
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

	TextDoubleClickListener(CellEditorSetupThread owner, String listSource, int row, int column,
			String fieldName, String fieldType, int maxLength,
			boolean required, String extraValue, String extraLabel,
			boolean flag, String rangeSpec) {
		this.owner = owner;
		this.listSource = listSource;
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

	public final void mouseDown(MouseEvent event) {
		// no-op
	}

	public final void mouseUp(MouseEvent event) {
		// no-op
	}

	public final void mouseDoubleClick(MouseEvent event) {
		Text widget;
		String text = (widget = ((Text) (Object) event.widget)).getText();
		// openChooser receives the whole editor grid and the cell position; afterwards the value
		// is read back from that same grid cell.
		this.owner.owner.openChooser(this.owner.owner.editTexts, this.listSource, text, this.row, this.column);
		String currentText = this.owner.owner.editTexts[this.row][this.column].getText();
		this.owner.owner.editTexts[this.row][this.column].setText(currentText);
		// Unlike the combo handler, focus moves on whatever applyInput returns, and applyInput
		// runs even when the chooser left the text unchanged.
		this.owner.owner.applyInput("Text", this.owner.owner.editTable, this.fieldName, this.fieldType, this.maxLength,
				this.required, this.extraValue, this.extraLabel, this.flag, this.rangeSpec, this.row, this.column,
				this.owner.owner.editTexts, this.owner.owner.editCombos);
		this.owner.owner.focusNext(this.owner.owner.editTexts, this.owner.owner.editCombos, this.row);
	}
}

/*
 * On a double-click in a Text cell that has a textSpec, runs handleCellAction with that textSpec
 * and the current text, then re-applies the cell's text. It calls validateCell and moves focus on
 * with focusNext whatever the validation returns. Presses and releases are ignored.
 */
package app.entry;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

final class SelectDoubleClickListener implements MouseListener {

	private CellInitializer cellInitializer;

	private final int rowIndex;
	private final int columnIndex;
	/**
	 * As with ComboSelectionListener, CellInitializer passes inputMask into boundFieldFormat,
	 * selectSpec into boundFieldInputMask and referItem into boundFieldTrigger, and validateCell
	 * gets them in that order.
	 */
	private final String boundFieldName;
	private final String boundFieldType;
	private final int boundFieldSize;
	private final boolean boundFieldUpperCase;
	private final String boundFieldFormat;
	private final String boundFieldInputMask;
	private final boolean boundFieldRequired;
	private final String boundFieldTrigger;

	private final String textSpec;

	SelectDoubleClickListener(CellInitializer cellInitializer, String textSpec, int rowIndex, int columnIndex, String boundFieldName,
			String boundFieldType, int boundFieldSize, boolean boundFieldUpperCase, String boundFieldFormat,
			String boundFieldInputMask, boolean boundFieldRequired, String boundFieldTrigger) {

		this.cellInitializer = cellInitializer;

		this.textSpec = textSpec;
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;
		this.boundFieldName = boundFieldName;
		this.boundFieldType = boundFieldType;
		this.boundFieldSize = boundFieldSize;
		this.boundFieldUpperCase = boundFieldUpperCase;
		this.boundFieldFormat = boundFieldFormat;
		this.boundFieldInputMask = boundFieldInputMask;
		this.boundFieldRequired = boundFieldRequired;
		this.boundFieldTrigger = boundFieldTrigger;

	}

	public final void mouseDown(MouseEvent event) {

	}

	public final void mouseUp(MouseEvent event) {

	}

	public final void mouseDoubleClick(MouseEvent event) {

		// CellInitializer attaches this listener only to Text widgets, so the cast holds.
		Text text = (Text) event.widget;

		String value = text.getText();

		cellInitializer.editor.handleCellAction(cellInitializer.editor.cellTexts, textSpec, value, rowIndex, columnIndex);

		String toUpper = cellInitializer.editor.cellTexts[rowIndex][columnIndex].getText();

		cellInitializer.editor.cellTexts[rowIndex][columnIndex].setText(toUpper);

		// The owner is passed as "Text" because the event always comes from a Text.
		cellInitializer.editor.validateCell("Text", cellInitializer.editor.detailTable, boundFieldName, boundFieldType, boundFieldSize, boundFieldUpperCase, boundFieldFormat, boundFieldInputMask,
				boundFieldRequired, boundFieldTrigger, rowIndex, columnIndex, cellInitializer.editor.cellTexts,
				cellInitializer.editor.cellCombos);

		cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, rowIndex);

	}
}

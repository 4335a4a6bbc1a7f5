/*
 * Handles a pick in a column-2 combo. The chosen item's key, meaning the text before =, or the
 * whole item when there is no =, is written into both the combo and the hidden Text of the same
 * cell. validateCell then runs with owner "Text" so the Text value is checked. A true result moves
 * focus on with focusNext.
 */
package app.entry;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ComboSelectionListener extends SelectionAdapter {

	private CellInitializer cellInitializer;

	private final int rowIndex;
	private final int columnIndex;
	/**
	 * CellInitializer passes fieldName, type, length, upperCase, inputMask, selectSpec, required
	 * and referItem in that order. So boundFieldFormat holds inputMask, boundFieldInputMask holds
	 * selectSpec and boundFieldTrigger holds referItem, and validateCell gets them in that same
	 * order.
	 */
	private final String boundFieldName;
	private final String boundFieldType;
	private final int boundFieldSize;
	private final boolean boundFieldUpperCase;
	private final String boundFieldFormat;
	private final String boundFieldInputMask;
	private final boolean boundFieldRequired;
	private final String boundFieldTrigger;

	ComboSelectionListener(CellInitializer cellInitializer, int rowIndex, int columnIndex, String boundFieldName, String boundFieldType,
			int boundFieldSize, boolean boundFieldUpperCase, String boundFieldFormat, String boundFieldInputMask,
			boolean boundFieldRequired, String boundFieldTrigger) {
		super();
		this.cellInitializer = cellInitializer;
		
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

	public final void widgetSelected(SelectionEvent event) {
		CCombo combo = (CCombo) event.widget;

		String selectedItem = combo.getText();

		// Picking "A=Apple" writes "A" to both widgets, so the combo then shows only the key.
		if (selectedItem.contains("=")) {
			String[] parts = selectedItem.split("=");

			if (parts.length > 0) {

				cellInitializer.editor.cellTexts[rowIndex][columnIndex].setText(parts[0]);
				cellInitializer.editor.cellCombos[rowIndex][columnIndex].setText(parts[0]);

			}
		} else {
			cellInitializer.editor.cellCombos[rowIndex][columnIndex].setText(selectedItem);
			cellInitializer.editor.cellTexts[rowIndex][columnIndex].setText(selectedItem);
		}

		boolean resume = cellInitializer.editor.validateCell("Text", cellInitializer.editor.detailTable, boundFieldName, boundFieldType, boundFieldSize, boundFieldUpperCase, boundFieldFormat, boundFieldInputMask,
				boundFieldRequired, boundFieldTrigger, rowIndex, columnIndex, cellInitializer.editor.cellTexts,
				cellInitializer.editor.cellCombos);

		// Only a true result moves focus on.
		if (resume) {
			cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, rowIndex);
		}

	}
}

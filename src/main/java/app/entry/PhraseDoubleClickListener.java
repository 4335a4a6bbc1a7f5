/*
 * On a double-click in a phrase cell, starts the multi-select dialog on its own thread with the
 * phrase list, the shared cellTexts array and this cell's position. It then moves focus on with
 * focusNext at once, without waiting for the dialog. Presses and releases are ignored.
 */
package app.entry;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

final class PhraseDoubleClickListener implements MouseListener {

	private CellInitializer cellInitializer;

	private final String phrase;
	private final int rowIndex;
	private final int columnIndex;

	PhraseDoubleClickListener(CellInitializer cellInitializer, String phrase, int rowIndex, int columnIndex) {

		this.cellInitializer = cellInitializer;
		this.phrase = phrase;
		this.rowIndex = rowIndex;
		this.columnIndex = columnIndex;

	}

	public final void mouseDown(MouseEvent event) {

	}

	public final void mouseUp(MouseEvent event) {

	}

	public final void mouseDoubleClick(MouseEvent event) {

		new Thread(new MultiSelectDialog(cellInitializer.editor.shell, phrase, cellInitializer.editor.cellTexts, rowIndex, columnIndex)).start();

		cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, rowIndex);

	}
}

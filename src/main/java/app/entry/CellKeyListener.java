/*
 * Reacts to key presses in one editable cell at row i, column j. On a Text with a non-empty
 * textSpec, F1 runs the textSpec action. On a Text with a phrase list and no textSpec, F1 opens
 * the multi-select dialog instead. F2 on a Text runs the action named "phrase". The action paths
 * and the arrow keys call validateCell and then move focus: up goes through the static
 * focusPrevious, while down and each action go through focusNext. Key releases are ignored.
 */
package app.entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

final class CellKeyListener implements KeyListener {

	private CellInitializer cellInitializer;

	private final String fieldName;
	private final String type;
	private final int length;
	private final String textSpec;
	private final boolean upperCase;
	private final String phrase;
	private final String inputMask;
	private final String selectSpec;
	private final boolean required;
	private final String referItem;
	private final int i;
	private final int j;

	CellKeyListener(CellInitializer cellInitializer, String fieldName, String type, int length, String textSpec, boolean upperCase,
			String phrase, String inputMask, String selectSpec, boolean required, String referItem, int i, int j) {
		this.cellInitializer = cellInitializer;
		this.fieldName = fieldName;
		this.type = type;
		this.length = length;
		this.textSpec = textSpec;
		this.upperCase = upperCase;
		this.phrase = phrase;
		this.inputMask = inputMask;
		this.selectSpec = selectSpec;
		this.required = required;
		this.referItem = referItem;
		this.i = i;
		this.j = j;
	}

	public final void keyPressed(KeyEvent event) {
		
		String owner = event.widget.toString();
		
		  if (event.keyCode == SWT.F1 || event.keyCode == SWT.F1) {

				// The textSpec action needs a Text with a non-empty textSpec; anything else ends
				// here, after first opening the phrase dialog when the widget is a Text with a
				// phrase.
				if (!owner.contains("Text") || textSpec.length() <= 0) {

					if (owner.contains("Text") && phrase.length() > 0) {

						// The dialog runs on its own thread, so refreshCellItem and focusNext run
						// at once without waiting for a choice.
						new Thread(new MultiSelectDialog(cellInitializer.editor.shell, phrase, cellInitializer.editor.cellTexts, i, j)).start();

						cellInitializer.editor.refreshCellItem(cellInitializer.editor.detailTable, i, j, cellInitializer.editor.cellTexts);

						cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);
					}

					return;
				}

				// Reached only when the widget's string names a Text, as the test above requires.
				Text text = (Text) event.widget;

				String value = text.getText();

				cellInitializer.editor.handleCellAction(cellInitializer.editor.cellTexts, textSpec, value, i, j);

				String toUpper = cellInitializer.editor.cellTexts[i][j].getText();

				cellInitializer.editor.cellTexts[i][j].setText(toUpper);

				// The validation result is not used; focus moves on either way.
				cellInitializer.editor.validateCell(owner, cellInitializer.editor.detailTable, fieldName, type, length, upperCase,
						inputMask, selectSpec, required, referItem, i, j, cellInitializer.editor.cellTexts,
						cellInitializer.editor.cellCombos);

				cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);

			} else if ((event.keyCode == SWT.F2 || event.keyCode == SWT.F2) && owner.contains("Text")) {

				// Writes the key code to standard error.
				System.err.println("F2" + " :" + event.keyCode);

				Text text = (Text) event.widget;

				String value = text.getText();

				// Same flow as F1, but with the action name "phrase" in place of textSpec.
				cellInitializer.editor.handleCellAction(cellInitializer.editor.cellTexts, "phrase", value, i, j);

				String toUpper = cellInitializer.editor.cellTexts[i][j].getText();

				cellInitializer.editor.cellTexts[i][j].setText(toUpper);

				cellInitializer.editor.validateCell(owner, cellInitializer.editor.detailTable, fieldName, type, length, upperCase,
						inputMask, selectSpec, required, referItem, i, j, cellInitializer.editor.cellTexts,
						cellInitializer.editor.cellCombos);

				cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);

			}

			else if ((event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP)
					|| (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.DOWN)) {

				// Up and down arrows validate the cell and then leave it; the result does not stop
				// the move.
				cellInitializer.editor.validateCell(owner, cellInitializer.editor.detailTable, fieldName, type, length, upperCase,
						inputMask, selectSpec, required, referItem, i, j, cellInitializer.editor.cellTexts,
						cellInitializer.editor.cellCombos);

				// Up moves back through the static focusPrevious and returns; down falls through
				// to focusNext.
				if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.UP) {
					// 向前點
					ProductEntryWindow.focusPrevious(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);

					return;

				}

				// 向後點
				cellInitializer.editor.focusNext(cellInitializer.editor.cellTexts, cellInitializer.editor.cellCombos, i);

			}

	}

	public final void keyReleased(KeyEvent event) {

	}

}

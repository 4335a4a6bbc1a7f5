/*
 * Handles key presses in one grid cell, given by row and column, through the owner's settings
 * object. F1 on a text field either runs a field action and commits the value, or opens the
 * multi-select dialog, depending on which of two phrases is non-empty. F2 runs the action with a
 * fixed phrase. The up and down arrows commit the field and move focus to the previous or next
 * row. Widgets are told apart by whether their toString contains "Text" or "CCombo".
 */
package app.entry3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

final class KeyNavigationListener implements KeyListener
{
	private TableFillerThread owner;
	/**
	 * The phrases, flags and option are kept only to be passed on unchanged to runFieldAction and
	 * commitField.
	 */
	private final String phraseA;
	private final String phraseB;
	private final int option;
	private final String phraseC;
	private final boolean flagA;
	private final String phraseD;
	private final String phraseE;
	private final String phraseF;
	private final boolean flagB;
	private final String phraseG;
	private final int row;
	private final int column;

	KeyNavigationListener(TableFillerThread owner, String phraseA,
			String phraseB, int option, String phraseC, boolean flagA,
			String phraseD, String phraseE, String phraseF, boolean flagB,
			String phraseG, int row, int column) {
		this.owner = owner;
		this.phraseA = phraseA;
		this.phraseB = phraseB;
		this.option = option;
		this.phraseC = phraseC;
		this.flagA = flagA;
		this.phraseD = phraseD;
		this.phraseE = phraseE;
		this.phraseF = phraseF;
		this.flagB = flagB;
		this.phraseG = phraseG;
		this.row = row;
		this.column = column;
	}

	public final void keyPressed(KeyEvent e)
    {
      String widget = e.widget.toString();
      if (((e.keyCode == SWT.F1) || (e.keyCode == SWT.F1)) && ((widget.contains("Text")) || (widget.contains("CCombo")))) {
        // phraseC takes precedence, and phraseD is looked at only when phraseC is empty. A CCombo
        // widget passes the outer test but matches neither branch, so F1 does nothing for it.
        if ((widget.contains("Text")) && (this.phraseC.length() > 0)) {
          this.owner.settings.runFieldAction(this.owner.settings.textFields, this.phraseC, ((Text)e.widget).getText(), this.row, this.column);
          String str = this.owner.settings.textFields[this.row][this.column].getText();
          this.owner.settings.textFields[this.row][this.column].setText(str);
          this.owner.settings.commitField(widget, this.owner.settings.detailTable, this.phraseA, this.phraseB, this.option, this.flagA, this.phraseE, this.phraseF, this.flagB, this.phraseG, this.row, this.column, this.owner.settings.textFields, this.owner.settings.comboFields);
          this.owner.settings.focusNext(this.owner.settings.textFields, this.owner.settings.comboFields, this.row);
        } else if ((widget.contains("Text")) && (this.phraseD.length() > 0)) {
			// the dialog runs its own event loop inside the constructor
			new Thread(new MultiSelectDialog(this.owner.settings.window, this.phraseD,
						this.owner.settings.textFields, this.row, this.column)).start();
          // The dialog constructor returns only after its shell is disposed, so refreshCell and
          // focusNext see whatever value the confirm button wrote into the cell.
          this.owner.settings.refreshCell(this.owner.settings.detailTable, this.row, this.column, this.owner.settings.textFields);
          this.owner.settings.focusNext(this.owner.settings.textFields, this.owner.settings.comboFields, this.row);
        }
      } else {
        if ((e.keyCode == SWT.F2) || (e.keyCode == SWT.F2)) {
          if ((widget.contains("Text")) || (widget.contains("CCombo"))) {
			  if (widget.contains("Text")) {
				  System.err.println("F2 :" + e.keyCode);
				  // Unlike F1, F2 passes the literal "phrase" as the action phrase and ignores
				  // phraseC.
				  this.owner.settings.runFieldAction(this.owner.settings.textFields, "phrase", ((Text)e.widget).getText(), this.row, this.column);
				  String str = this.owner.settings.textFields[this.row][this.column].getText();
				  this.owner.settings.textFields[this.row][this.column].setText(str);
				  this.owner.settings.commitField(widget, this.owner.settings.detailTable, this.phraseA, this.phraseB, this.option, this.flagA, this.phraseE, this.phraseF, this.flagB, this.phraseG, this.row, this.column, this.owner.settings.textFields, this.owner.settings.comboFields);
				  this.owner.settings.focusNext(this.owner.settings.textFields, this.owner.settings.comboFields, this.row);
			  }
          }
        } else {
			if ((e.keyCode == SWT.ARROW_UP) || (e.keyCode == SWT.UP) || (e.keyCode == SWT.ARROW_DOWN) || (e.keyCode == SWT.DOWN)) {
			// The current value is committed before focus moves, so leaving a cell by arrow key
			// keeps its edit.
			this.owner.settings.commitField(widget, this.owner.settings.detailTable, this.phraseA, this.phraseB, this.option, this.flagA, this.phraseE, this.phraseF, this.flagB, this.phraseG, this.row, this.column, this.owner.settings.textFields, this.owner.settings.comboFields);
			// Up moves to the previous row and returns. The outer test already guarantees that any
			// other key here is down, so control falls through to focusNext.
			if ((e.keyCode == SWT.ARROW_UP) || (e.keyCode == SWT.UP)) {
				this.owner.settings.focusPrevious(this.owner.settings.textFields, this.owner.settings.comboFields, this.row);
				return;
			} else if ((e.keyCode != SWT.ARROW_DOWN) && (e.keyCode != SWT.DOWN))
            return;
          this.owner.settings.focusNext(this.owner.settings.textFields, this.owner.settings.comboFields, this.row);
			}
        }
      }
    }

	/**
	 * Key releases are ignored, and all handling happens on press.
	 */
	public final void keyReleased(KeyEvent e)
    {
    }
}

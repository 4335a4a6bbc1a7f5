/*
 * Writes the checked entries of the dialog's table back into one text cell as a single "|"-joined
 * string, then closes the dialog.
 */
package app.entry3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmSelectionListener extends SelectionAdapter
{
	private MultiSelectDialog owner;
	private final Text[][] texts;
	private final int row;
	private final int column;

	ConfirmSelectionListener(MultiSelectDialog owner, Text[][] texts,
			int row, int column) {
		this.owner = owner;
		this.texts = texts;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void widgetSelected(SelectionEvent paramSelectionEvent)
    {
      String str = "";
      // With A, B and C listed and A and C checked, str becomes "A|C|" and then "A|C". With
      // nothing checked it stays empty, so the cell is cleared.
      for (int i = 0; i < this.owner.table.getItemCount(); i++) {
        if (this.owner.table.getItems()[i].getChecked()) {
          str = str + this.owner.table.getItems()[i].getText(0) + "|";
        }
      }
      if (str.endsWith("|")) {
        str = str.substring(0, str.length() - 1);
      }
      this.texts[this.row][this.column].setText(str);
      this.owner.shell.close();
    }
}

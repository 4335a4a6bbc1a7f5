/*
 * Confirm button handler for MultiSelectDialog. It writes the checked choices back into the text
 * cell the dialog was opened for, then closes the dialog.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmButtonListener extends SelectionAdapter
{
  private MultiSelectDialog owner;
  private final Text[][] texts;
  private final int row;
  private final int col;

  ConfirmButtonListener(MultiSelectDialog owner, Text[][] texts, int row, int col)
  {
    this.owner = owner; this.texts = texts; this.row = row; this.col = col;
  }

  public final void widgetSelected(SelectionEvent e) {
    // Collects the column-0 text of each checked item in table order, each followed by "|", the
    // same format fillItems parses back. Checked A and C give "A|C|", which is trimmed below to
    // "A|C". With nothing checked, the cell gets "".
    String so = "";

    for (int i = 0; i < this.owner.table.getItemCount(); i++) {
      boolean flag = this.owner.table.getItems()[i].getChecked();

      if (flag)
      {
        String s = this.owner.table.getItems()[i].getText(0);
        String s2 = s + "|";
        so = so + s2;
      }
    }

    if (so.endsWith("|")) {
      so = so.substring(0, so.length() - 1);
    }
    this.texts[this.row][this.col].setText(so);
    this.owner.shell.close();
  }
}

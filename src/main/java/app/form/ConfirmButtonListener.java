/*
 * When confirm is pressed, writes the dialog's choice into the target text and closes the dialog:
 * the selected row in single mode, or every checked row in multi mode.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmButtonListener extends SelectionAdapter {
  private SelectionDialog owner;
  private final boolean single;
  private final Text targetText;

  ConfirmButtonListener(SelectionDialog dialog, boolean single, Text targetText) {
    this.owner = dialog;
    this.single = single;
    this.targetText = targetText;
  }

  public final void widgetSelected(SelectionEvent event) {
    if (this.single) {
      int selectionIndex = this.owner.table.getSelectionIndex();
      // With no row selected the click is ignored and the dialog stays open.
      if (selectionIndex < 0) {
        return;
      }
      String text = this.owner.table.getItems()[selectionIndex].getText(0);
      // Keeps only the text before the first "=", so a row "A01=Bolt" yields "A01".
      if (text.contains("=")) {
        String[] parts = text.split("=");
        text = parts[0];
      }
      this.targetText.setText(text);
      this.owner.dialogShell.close();
      return;
    }
    // Joins the first-column texts of checked rows with "|" and then cuts the trailing "|":
    // checking A and C gives "A|C|" and then "A|C". Checking nothing writes an empty string.
    String checked = "";
    for (int i = 0; i < this.owner.table.getItemCount(); i++) {
      if (this.owner.table.getItems()[i].getChecked()) {
        checked = checked + this.owner.table.getItems()[i].getText(0) + "|";
      }
    }
    if (checked.endsWith("|")) {
      checked = checked.substring(0, checked.length() - 1);
    }
    this.targetText.setText(checked);
    this.owner.dialogShell.close();
  }
}

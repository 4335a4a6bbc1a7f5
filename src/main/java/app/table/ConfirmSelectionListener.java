/*
 * On confirmation, joins the first-column text of every checked row with "|", writes it into the
 * text field picked by row and column, then closes the dialog.
 */
package app.table;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ConfirmSelectionListener extends SelectionAdapter
 {
	private MultiSelectDialog dialog;
	private final Text[][] texts;
	private final int row;
	private final int column;
	
	ConfirmSelectionListener(MultiSelectDialog o, Text[][] texts, int row, int column) {
		this.dialog = o;
		this.texts = texts;
		this.row = row;
		this.column = column;
	}
    public final void widgetSelected(SelectionEvent Arg1)
     {
	     String compStr = "";
	     for(int i=0; i<dialog.table.getItemCount(); i++) {
	     if(dialog.table.getItems()[i].getChecked()) compStr += dialog.table.getItems()[i].getText(0) + "|";
	     }
	     // Drops the trailing separator, so checked rows "A" and "B" give "A|B"; with nothing
	     // checked the field becomes empty.
	     if(compStr.endsWith("|")) compStr = compStr.substring(0, compStr.length()-1);
	     texts[row][column].setText(compStr);
         dialog.shell.close();
     }
  }

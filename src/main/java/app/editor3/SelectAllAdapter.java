package app.editor3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Checks every row of the main table; the detail and summary tables are left as they are.
 */
final class SelectAllAdapter extends SelectionAdapter {
  private RecordEditor form;

  SelectAllAdapter(RecordEditor form) {
    this.form = form;
  }
  public final void widgetSelected(SelectionEvent event) {
    for (int i = 0; i < this.form.mainTable.getItemCount(); i++)
      this.form.mainTable.getItems()[i].setChecked(true);
  }
}

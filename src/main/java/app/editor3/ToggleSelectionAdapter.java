package app.editor3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Flips each main-table row's check state on its own, so checked rows become unchecked and
 * unchecked rows become checked.
 */
final class ToggleSelectionAdapter extends SelectionAdapter {
  private RecordEditor form;

  ToggleSelectionAdapter(RecordEditor form) {
    this.form = form;
  }
  public final void widgetSelected(SelectionEvent event) {
    for (int i = 0; i < this.form.mainTable.getItemCount(); i++)
      this.form.mainTable.getItems()[i].setChecked(!this.form.mainTable.getItems()[i].getChecked());
  }
}

/*
 * While the form is editing, a selection calls showProgress(false); otherwise it does nothing.
 */
package app.entry2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ToggleModeListener extends SelectionAdapter {

  private RecordEditor form;

  ToggleModeListener(RecordEditor form) {
    this.form = form;
  }

  public final void widgetSelected(SelectionEvent e) {
    if (form.editing) {
      form.showProgress(false);
    }
  }

}

/*
 * On selection, calls owner.showProgress(true), while DisableFilterSelector passes false.
 */
package app.db.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class EnableFilterSelector extends SelectionAdapter {
	private RecordEditorWindow owner;

	EnableFilterSelector(RecordEditorWindow owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		owner.showProgress(true);
	}
}

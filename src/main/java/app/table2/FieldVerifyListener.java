package app.table2;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only the characters of the field's input mask through.
 */
final class FieldVerifyListener implements VerifyListener {
	private TableBuilder parent;
	private final String rule;

	FieldVerifyListener(TableBuilder parent, String rule) {
		this.parent = parent;
		this.rule = rule;
	}

	@Override
	public final void verifyText(VerifyEvent event) {
		DataEntryWindow.filterInput(event, rule);
	}
}

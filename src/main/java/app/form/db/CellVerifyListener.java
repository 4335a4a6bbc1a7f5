package app.form.db;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

// Lets only the characters of the field's input mask through
final class CellVerifyListener implements VerifyListener {

	private GridBuilderThread grid;

	private final String mask;

	CellVerifyListener(GridBuilderThread grid, String mask) {
		this.grid = grid;
		this.mask = mask;
	}

	public final void verifyText(VerifyEvent event) {
		OrderEditWindow.filterInput(event, mask);
	}
}

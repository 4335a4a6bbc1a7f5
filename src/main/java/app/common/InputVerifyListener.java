/*
 * Filters keystrokes in a cell editor by the column's input type. Modes 'u' and 'l' change case.
 * Modes 'i', 'd', 'I', 'D' and 't' admit digits plus the '.', '-' or ':' their branch allows, and
 * any other mode accepts all input.
 */
package app.common;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class InputVerifyListener implements VerifyListener {
	private final String mode;

	InputVerifyListener(CellClickListener owner, String verifyMode) {
		this.mode = verifyMode;
	}

	public final void verifyText(VerifyEvent event) {
		// Only single-character inserts are checked, so pastes and deletions pass unfiltered.
		if (event.text.length() != 1) {
			return;
		}
		if (this.mode.equals("u")) {
			event.text = event.text.toUpperCase();
		} else if (this.mode.equals("l")) {
			event.text = event.text.toLowerCase();
		} else if (this.mode.equals("i")) {
			if ("0123456789".indexOf(event.text) < 0) {
				event.doit = false;
			}
		} else if (this.mode.equals("d")) {
			if ("0123456789.".indexOf(event.text) < 0) {
				event.doit = false;
			}
		} else if (this.mode.equals("I")) {
			if ("-0123456789".indexOf(event.text) < 0) {
				event.doit = false;
			}
		} else if (this.mode.equals("D")) {
			if ("-0123456789.".indexOf(event.text) < 0) {
				event.doit = false;
			}
		} else if (this.mode.equals("t") && "0123456789:".indexOf(event.text) < 0) {
			event.doit = false;
		}
	}
}

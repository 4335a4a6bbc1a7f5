/*
 * Filters single-character edits to a text field by a one-letter mask code. "u" and "l" change the
 * case of the character, and the other known codes reject a character outside their allowed set by
 * clearing event.doit. Pastes of several characters, deletions with empty text, and an empty or
 * unknown mask all pass through unchanged.
 */
package app.editor;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class InputMaskVerifyListener implements VerifyListener {
	private final String filter;

	InputMaskVerifyListener(QueryWindow owner, String filter) {
		this.filter = filter;
	}

	@Override
	public final void verifyText(VerifyEvent event) {
		// For example, with mask "i" a typed "a" gives indexOf -1 and is dropped, and a minus sign
		// is accepted only by "I" and "D".
		if (event.text.length() == 1 && filter.length() > 0) {
			if (filter.equals("u")) {
				event.text = event.text.toUpperCase();
			} else if (filter.equals("l")) {
				event.text = event.text.toLowerCase();
			} else if (filter.equals("i")) {
				if ("0123456789".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (filter.equals("d")) {
				if ("0123456789.".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (filter.equals("I")) {
				if ("-0123456789".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (filter.equals("D")) {
				if ("-0123456789.".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (filter.equals("t")) {
				if ("0123456789:".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (filter.equals("T")) {
				if ("0123456789:/ ".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (filter.equals("s")) {
				if ("0123456789_".indexOf(event.text) < 0) {
					event.doit = false;
				}
			} else if (filter.equals("c")) {
				if ("0123456789/".indexOf(event.text) < 0) {
					event.doit = false;
				}
			}
		}
	}
}

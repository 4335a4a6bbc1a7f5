package app.menu;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class TextFormatFilter implements VerifyListener {
	private final String format;

	TextFormatFilter(SearchDialog searchdialog, String s) {
		format = s;
	}

	public final void verifyText(VerifyEvent verifyevent) {
		// Only one-character input is checked, so deletions and pasted multi-character text pass
		// unfiltered.
		if (verifyevent.text.length() == 1 && format.length() > 0
				&& format.length() > 0) {
			if (format.equals("u")) {
				verifyevent.text = verifyevent.text.toUpperCase();
			} else if (format.equals("l")) {
				verifyevent.text = verifyevent.text.toLowerCase();
			} else if (format.equals("i")) {
				// The position is not checked, so an allowed character is accepted anywhere in the
				// text.
				if ("0123456789".indexOf(verifyevent.text) < 0) {
					verifyevent.doit = false;
				}
			} else if (format.equals("d")) {
				if ("0123456789.".indexOf(verifyevent.text) < 0) {
					verifyevent.doit = false;
				}
			} else if (format.equals("I")) {
				if ("-0123456789".indexOf(verifyevent.text) < 0) {
					verifyevent.doit = false;
				}
			} else if (format.equals("D")) {
				if ("-0123456789.".indexOf(verifyevent.text) < 0) {
					verifyevent.doit = false;
				}
			} else if (format.equals("t")) {
				if ("0123456789:".indexOf(verifyevent.text) < 0) {
					verifyevent.doit = false;
				}
			} else if (format.equals("s")
					&& "0123456789_".indexOf(verifyevent.text) < 0) {
				verifyevent.doit = false;
			}
		}
	}
}

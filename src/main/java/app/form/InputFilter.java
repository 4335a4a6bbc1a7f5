/*
 * Filters single-character edits in a text field by a one-letter type code. The codes u and l
 * change the character's case. The other known codes reject any character outside their allowed
 * set by setting doit to false, and an empty or unknown code lets everything through.
 */
package app.form;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class InputFilter implements VerifyListener {
    private final String filterType;

    InputFilter(ReportWindow reportWindow, String filter) {
        this.filterType = filter;
    }

    @Override
    public final void verifyText(VerifyEvent event) {
        String filterChars;
        // Only one-character inserts are checked: a deletion has empty text and a pasted "a1" has
        // length 2, so both pass unchanged.
        if (event.text.length() == 1 && this.filterType.length() > 0) {
            // The case codes rewrite the character and return before any character-set check.
            if (this.filterType.equals("u")) {
                event.text = event.text.toUpperCase();
                return;
            }

            if (this.filterType.equals("l")) {
                event.text = event.text.toLowerCase();
                return;
            }

            if (this.filterType.equals("i")) {
                filterChars = "0123456789";
                // indexOf on the one-character text tests membership; for example "5" gives 5 and
                // is kept, while "x" gives -1 and is rejected.
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            } else if (this.filterType.equals("d")) {
                filterChars = "0123456789.";
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            } else if (this.filterType.equals("I")) {
                filterChars = "-0123456789";
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            } else if (this.filterType.equals("D")) {
                filterChars = "-0123456789.";
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            } else if (this.filterType.equals("t")) {
                // t allows digits and a colon, T adds slash and space, s allows digits and an
                // underscore, and c allows digits and a slash.
                filterChars = "0123456789:";
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            } else if (this.filterType.equals("T")) {
                filterChars = "0123456789:/ ";
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            } else if (this.filterType.equals("s")) {
                filterChars = "0123456789_";
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            } else if (this.filterType.equals("c")) {
                filterChars = "0123456789/";
                if (filterChars.indexOf(event.text) < 0) {
                    event.doit = false;
                }
            }
        }
    }
}

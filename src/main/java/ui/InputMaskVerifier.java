package ui;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Enforces a per-field character mask on the detail text fields:
 * uppercase/lowercase conversion, and validation that rejects keys
 * outside the allowed set for that field type (digits, numeric with
 * '.' or '-', time with ':', a full date-time field, etc.).
 */
final class InputMaskVerifier implements VerifyListener {
    private final String type;

    InputMaskVerifier(DataEntryWindow form, String type) {
        this.type = type;
    }

    public final void verifyText(VerifyEvent e) {
        // Only single-character edits are converted or checked. Pasted text, deletions and
        // multi-character inserts pass unchanged, as does any edit when the type code is empty or
        // unknown.
        if ((e.text.length() == 1) && (this.type.length() > 0)) {
            if (this.type.equals("u"))
                e.text = e.text.toUpperCase();
            else if (this.type.equals("l"))
                e.text = e.text.toLowerCase();
            else if (this.type.equals("i")) {
                // indexOf on a one-character string tests membership in the allowed set. The mask
                // limits which characters are allowed, not their order, so "1-2" or "1..2" still
                // passes.
                if ("0123456789".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (this.type.equals("d")) {
                if ("0123456789.".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (this.type.equals("I")) {
                if ("-0123456789".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (this.type.equals("D")) {
                if ("-0123456789.".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (this.type.equals("t")) {
                if ("0123456789:".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (this.type.equals("T")) {
                if ("0123456789:/ ".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (this.type.equals("s")) {
                if ("0123456789_".indexOf(e.text) < 0)
                    e.doit = false;
            } else if (this.type.equals("c")) {
                if ("0123456789/".indexOf(e.text) < 0)
                    e.doit = false;
            }
        }
    }
}

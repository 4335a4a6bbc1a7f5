/*
 * Verify listener that applies a one-letter mask to each single typed character. The masks u and l
 * change the character's case; the other known masks reject characters outside an allowed set by
 * clearing doit.
 */
package app.menu;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Filters or converts single typed characters according to the field's mask.
 */
final class InputMaskVerifier implements VerifyListener {

  private final String mask;

  InputMaskVerifier(ExtendedConditionInputDialog panel, String mask) {
    this.mask = mask;
  }

  public final void verifyText(VerifyEvent ve) {
    // Only one-character inserts are checked, so pastes of several characters and deletions, whose
    // text is empty, pass unchanged; an unknown mask accepts everything.
    if (((ve.text.length() == 1))
        && ((mask.length() > 0))
        && ((mask.length() > 0))) {
      if (mask.equals("u"))
        ve.text = ve.text.toUpperCase();
      else if (mask.equals("l"))
        ve.text = ve.text.toLowerCase();
      else if (mask.equals("i")) {
        // For example, with mask i a typed "a" is not in the digit set, so indexOf returns -1 and
        // the edit is cancelled.
        if ("0123456789".indexOf(ve.text) < 0) {
          ve.doit = false;
        }
      } else if (mask.equals("d")) {
        if ("0123456789.".indexOf(ve.text) < 0)
          ve.doit = false;
      } else if (mask.equals("I")) {
        if ("-0123456789".indexOf(ve.text) < 0)
          ve.doit = false;
      } else if (mask.equals("D")) {
        if ("-0123456789.".indexOf(ve.text) < 0)
          ve.doit = false;
      } else if (mask.equals("t")) {
        if ("0123456789:".indexOf(ve.text) < 0)
          ve.doit = false;
      } else if (mask.equals("s")) {
        if ("0123456789_".indexOf(ve.text) < 0)
          ve.doit = false;
      }
    }
  }
}

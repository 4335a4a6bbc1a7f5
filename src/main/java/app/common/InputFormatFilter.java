/*
 * Filters single-character edits of a text field by a format string: "upper" or "lower" converts
 * the character's case, and any other non-empty format is a list of allowed characters, rejecting
 * the rest.
 */
package app.common;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class InputFormatFilter implements VerifyListener {

  private final String format;

  InputFormatFilter(IdInputDialog dialog, String format) {
    this.format = format;
  }

  public final void verifyText(VerifyEvent verifyEvent) {
    // Edits whose text length is not 1, such as pastes and deletions, and an empty format pass
    // unchanged.
    if (verifyEvent.text.length() == 1 && this.format.length() > 0) {
      if (this.format.equals("upper")) {
        verifyEvent.text = verifyEvent.text.toUpperCase();
      } else if (this.format.equals("lower")) {
        verifyEvent.text = verifyEvent.text.toLowerCase();
      } else if (!this.format.contains(verifyEvent.text)) {
        verifyEvent.doit = false;
      }
    }
  }
}

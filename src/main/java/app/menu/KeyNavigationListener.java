/*
 * Key listener bound to one text field of an ExtendedConditionInputDialog, identified by index. It
 * moves focus through the dialog's textFields with arrow and enter keys and skips fields that are
 * not editable; escape focuses the cancel button.
 */
package app.menu;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/**
 * Moves the focus between the editable text fields of the input dialog
 * on down/enter and up keys; escape focuses the cancel button.
 */
final class KeyNavigationListener implements KeyListener {

  private ExtendedConditionInputDialog panel;
  private final int index;
  /**
   * Only its size is used, as the field count; panel.textFields must have at least that many
   * entries.
   */
  private final Vector fields;

  KeyNavigationListener(ExtendedConditionInputDialog panel, int index,
      Vector fields) {
    this.panel = panel;
    this.index = index;
    this.fields = fields;
  }

  public final void keyPressed(KeyEvent ke) {
    if ((ke.keyCode == SWT.ARROW_DOWN)||
        (ke.keyCode == SWT.KEYPAD_CR)||
        (ke.keyCode == SWT.DOWN)||
        (ke.keyCode == SWT.CR)||
        (ke.keyCode == SWT.CR)||
        (ke.keyCode == SWT.KEYPAD_CR)) {
      // Moves focus to the next editable field after index; if none follows, or this is the last
      // field, the confirm button gets focus.
      if (index < fields.size() - 1) {
        for (int i = index + 1; i < fields.size(); i++) {
          if (panel.textFields[i].getEditable()) {
            panel.textFields[i].setFocus();
            return;
          }
        }
        panel.confirmButton.setFocus();
      } else {
        panel.confirmButton.setFocus();
      }
    } else if ((ke.keyCode == SWT.ARROW_UP)||
        (ke.keyCode == SWT.UP)) {
      // Searches backwards for an editable field; from the first field, or with none above, focus
      // also goes to the confirm button, not the cancel button.
      if (index > 0) {
        for (int i = index - 1; i >= 0; i--) {
          if (panel.textFields[i].getEditable()) {
            panel.textFields[i].setFocus();
            return;
          }
        }
        panel.confirmButton.setFocus();
      } else {
        panel.confirmButton.setFocus();
      }
    } else if (ke.keyCode == SWT.ESC) {
      panel.cancelButton.setFocus();
    }
  }

  public final void keyReleased(KeyEvent ke) {
    return;
  }
}

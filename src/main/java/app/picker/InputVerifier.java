/*
 * Rejects a typed single character that is missing from the target field's allowed-key string when
 * that string is non-empty; an empty string allows anything, and empty or longer replacement text
 * is not checked. Verify events fire before the edit, so an accepted character copies the text as
 * it was before the edit into the field.
 */
package app.picker;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

final class InputVerifier implements VerifyListener {
  
  private final String[] keys;
  private final Text[] texts;
  
  InputVerifier(String[] keys, Text[] texts){
    this.keys = keys;
    this.texts = texts;
  }
  
  public final void verifyText(VerifyEvent event) {
    if (event.text.length() == 1) {
      if (keys[VirtualKeyboard.textIndex].length() > 0 && 
        keys[VirtualKeyboard.textIndex].indexOf(event.text) < 0) {
        event.doit = false;
        return;
      }
      texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
    }
  }
}

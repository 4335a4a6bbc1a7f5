/*
 * Copies each edit of the keyboard's input box into the caller's field at textIndex and keeps the
 * caret at the end, but only while the input box holds focus; the key listeners also copy the text
 * themselves after each press.
 */
package app.picker;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

final class InputSyncListener implements ModifyListener {
  
  private final Text[] texts;
  
  InputSyncListener(Text[] texts){
    this.texts = texts;
  }
  
  public final void modifyText(ModifyEvent event) {
    if (VirtualKeyboard.inputText == Display.getCurrent().getFocusControl()) {
      VirtualKeyboard.inputText.setSelection(VirtualKeyboard.inputText.getText().length());
      texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
    }
  }
}

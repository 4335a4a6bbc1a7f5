/*
 * Applies a home-row key: the label for the button's column comes from homeRow or zhuyinHomeRow,
 * chosen by zhuyinMode, and VirtualKeyboard.set applies it under the target field's allowed keys.
 * The input box is then copied back to that field and refocused.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class LetterKeyListener extends SelectionAdapter {
  
  private final int index;
  private final String[] keys;
  private final Text[] texts;
  
  LetterKeyListener(int index, String[] keys, Text[] texts){
    this.index = index;
    this.keys = keys;
    this.texts = texts;
  }
  
  public final void widgetSelected(SelectionEvent event) {
    String label = !VirtualKeyboard.zhuyinMode ? VirtualKeyboard.homeRow[this.index] : VirtualKeyboard.zhuyinHomeRow[this.index];
    VirtualKeyboard.set(this.keys[VirtualKeyboard.textIndex], label);
    this.texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
    VirtualKeyboard.inputText.setFocus();
  }
}

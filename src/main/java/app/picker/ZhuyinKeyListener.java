/*
 * Applies a number-row key: the label for the column comes from numberRow or zhuyinNumberRow
 * according to zhuyinMode and goes through VirtualKeyboard.set. Unlike the other rows, it then
 * copies lastText into the target field; set() records lastText from the input box as its final
 * step.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class ZhuyinKeyListener extends SelectionAdapter {
  
  private final int index;
  private final String[] keys;
  private final Text[] texts;
  
  ZhuyinKeyListener(int index, String[] keys, Text[] texts){
    this.index = index;
    this.keys = keys;
    this.texts = texts;
  }
  
  public final void widgetSelected(SelectionEvent event) {
    String label = !VirtualKeyboard.zhuyinMode ? VirtualKeyboard.numberRow[this.index] : VirtualKeyboard.zhuyinNumberRow[this.index];
    VirtualKeyboard.set(this.keys[VirtualKeyboard.textIndex], label);
    this.texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.lastText);
    VirtualKeyboard.inputText.setFocus();
  }
}

/*
 * Applies a bottom-row key, taking the label from bottomRow or zhuyinBottomRow according to
 * zhuyinMode. The last key of the zhuyin row, 百家姓, instead opens a CandidateWindow on a new thread
 * over the surname list. Any other label goes through VirtualKeyboard.set under the target field's
 * allowed keys. Both paths copy the input box back to the field and refocus it.
 */
package app.picker;

import app.editor.DbUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class SurnameKeyListener extends SelectionAdapter {
  
  private final int index;
  private final Text[] texts;
  private final String[] keys;
  
  SurnameKeyListener(int index, Text[] texts, String[] keys){
    this.index = index;
    this.texts = texts;
    this.keys = keys;
  }
  
  public final void widgetSelected(SelectionEvent event) {
    String label = !VirtualKeyboard.zhuyinMode ? VirtualKeyboard.bottomRow[this.index] : VirtualKeyboard.zhuyinBottomRow[this.index];
    if (label.equals("百家姓")) {
      // The surname list is loaded from DbUtil on first use and then reused; if the result is
      // empty, it is fetched again on the next press.
      if (VirtualKeyboard.surnameList.size() == 0) {
        VirtualKeyboard.surnameList = DbUtil.listNames();
      }
      new Thread(new CandidateWindow(VirtualKeyboard.shell, VirtualKeyboard.inputText, VirtualKeyboard.surnameList, "name")).start();
      this.texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
      VirtualKeyboard.inputText.setFocus();
    } else {
      VirtualKeyboard.set(this.keys[VirtualKeyboard.textIndex], label);
      this.texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
      VirtualKeyboard.inputText.setFocus();
    } 
  }
}

/*
 * Responds to a click on one of the six candidate buttons in zhuyin mode. Index 5 holds
 * "hand_right" and starts a CandidateWindow on a new thread over the full candidateList; any other
 * index appends its word to the input box. Both paths copy the input box into the caller's field
 * at textIndex and refocus the box, and each path that changes the text resets the four syllable
 * slots to a bare "word" with their images.
 */
package app.picker;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class CandidateSelectListener extends SelectionAdapter {
  
  private final int index;
  private final Text[] texts;
  
  CandidateSelectListener(int index, Text[] texts){
    this.index = index;
    this.texts = texts;
  }
  
  public final void widgetSelected(SelectionEvent event) {
    // Slots that got no lookup result hold "", so clicking them matches neither branch and does
    // nothing.
    String candidate = VirtualKeyboard.candidateWords[this.index];
    if (candidate.equals("hand_right")) {
      String text = VirtualKeyboard.inputText.getText();
      new Thread(new CandidateWindow(VirtualKeyboard.shell, VirtualKeyboard.inputText, VirtualKeyboard.candidateList, "word")).start();
      // The text is captured before the window starts, and the slots are reset only if the input
      // box differs afterwards.
      if (!text.equals(VirtualKeyboard.inputText.getText())) {
        for (int i = 0; i < 4; ) {
          VirtualKeyboard.candidateLabels[i] = "word";
          VirtualKeyboard.extraButtons[i].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(VirtualKeyboard.candidateLabels[i]));
          i++;
        } 
      }
      this.texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
      VirtualKeyboard.inputText.setFocus();
    } else if (candidate.length() > 0) {
      String text = String.valueOf(VirtualKeyboard.inputText.getText()) + candidate;
      VirtualKeyboard.inputText.setText(text);
      this.texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
      VirtualKeyboard.inputText.setFocus();
      for (int i = 0; i < 4; ) {
        VirtualKeyboard.candidateLabels[i] = "word";
        VirtualKeyboard.extraButtons[i].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(VirtualKeyboard.candidateLabels[i]));
        i++;
      } 
    } 
  }
}

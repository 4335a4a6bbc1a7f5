/*
 * Reacts to a press on one of the virtual keyboard's candidate or extra-row buttons, using
 * VirtualKeyboard's static state: zhuyinMode picks the label, textIndex picks both the target
 * field in texts and the entry in candidates, and inputText holds the text being built. "Enter"
 * and "關閉" both finish with the keyboard shell closed; the other labels edit inputText and mirror
 * it into the target field.
 */
package app.picker;

import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class CandidateKeyListener extends SelectionAdapter {
	private final int        index;
	private final Text[]     texts;
	private final String[]   candidates;
	
	CandidateKeyListener(int i,Text[] texts,String[] candidates) {
		this.index=i;
		this.texts=texts;
		this.candidates=candidates;
	}

	public final void widgetSelected(SelectionEvent e) {
	
		// The label comes from extraRow in zhuyin mode and from candidateLabels otherwise, at the
		// position fixed when this listener was made.
		String c=!VirtualKeyboard.zhuyinMode?VirtualKeyboard.candidateLabels[index]:VirtualKeyboard.extraRow[index];
		if (c.equals("Enter")) {
			texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
			// The field must hold focus before the Robot press, since the synthesized key goes to
			// whichever control is focused.
			texts[VirtualKeyboard.textIndex].setFocus();
			try {
				// send a real Enter key press to the focused field
				Robot robot=new Robot();
				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
			} catch (Exception ex) {
				System.err.println("robot : "+ex);
			}

			VirtualKeyboard.shell.close();
		} else if (c.equals("關閉")) {
			texts[VirtualKeyboard.textIndex].setFocus();
			VirtualKeyboard.shell.close();
		} else if (c.equals("先生") || c.equals("小姐")) {
			// Each of these two labels is appended at most once; pressing it again when the input
			// already contains it does nothing.
			if (!VirtualKeyboard.inputText.getText().contains(c)) {
				VirtualKeyboard.inputText.setText(VirtualKeyboard.inputText.getText()+c);
				texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
				VirtualKeyboard.inputText.setFocus();
			} 
		} else {
			// The candidate entry is chosen by the current field index, not by this button's
			// index.
			String chinese=candidates[VirtualKeyboard.textIndex];
			VirtualKeyboard.set(chinese, c);
			texts[VirtualKeyboard.textIndex].setText(VirtualKeyboard.inputText.getText());
			VirtualKeyboard.inputText.setFocus();
		}
	}

}

/*
 * Tints a focused Text light green, with the caret moved to the end of its text, and restores a
 * white background when it loses focus; open() attaches this listener to the keyboard's input box.
 */
package app.picker;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Text;

final class FocusHighlighter implements FocusListener {
  public final void focusGained(FocusEvent event) {
    Text text = (Text)event.widget;
    text.setSelection(text.getText().length());
    text.setBackground(new Color(VirtualKeyboard.display, new RGB(187, 255, 187)));
  }
  
  public final void focusLost(FocusEvent event) {
    Text text = (Text)event.widget;
    text.setBackground(new Color(VirtualKeyboard.display, new RGB(255, 255, 255)));
  }
}

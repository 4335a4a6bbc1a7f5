/*
 * Moves keyboard focus among an IdInputDialog's fields. Enter or keypad Enter advances to the next
 * field, and from the last field to the confirm button. Arrow Up goes back one field, or from the
 * first field to the confirm button; other keys do nothing.
 */
package app.common;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

final class FieldKeyListener implements KeyListener {

    private IdInputDialog owner;
    private final int index;
    /**
     * Only its size is used, to tell whether this field is the last one.
     */
    private final Vector items;

    FieldKeyListener(IdInputDialog dialog, int index, Vector items) {
        owner = dialog;
        this.index = index;
        this.items = items;
    }

    public final void keyPressed(KeyEvent event) {
        int keyCode = event.keyCode;
        if ((event.keyCode != SWT.CR) && (keyCode != SWT.KEYPAD_CR)) {
            if (keyCode == SWT.ARROW_UP) {
                if (this.index > 0) {
                    owner.fields[(this.index - 1)].setFocus();
                } else {
                    owner.confirmButton.setFocus();
                }
            }
        } else if (this.index < this.items.size() - 1) {
            owner.fields[(this.index + 1)].setFocus();
        } else {
            owner.confirmButton.setFocus();
        }
    }

    public final void keyReleased(KeyEvent keyEvent) {
    }

}

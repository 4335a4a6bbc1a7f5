/*
 * Passes every verify event, with the data type given at construction, to
 * RecordEditor.filterInput.
 */
package app.editor2;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

// Text verify listener for validating user input
final class VerifyTextListener implements VerifyListener {
    private EditorSetupThread owner;
    /**
     * The type string picked when the listener is attached to a field.
     */
    private final String dataType;

    VerifyTextListener(EditorSetupThread owner, String dataType) {
        this.owner = owner;
        this.dataType = dataType;
    }

    public final void verifyText(VerifyEvent event) {
        RecordEditor.filterInput(event, dataType);
    }
}

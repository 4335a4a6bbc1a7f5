/*
 * Passes each pending text change, together with the mask string fixed at construction, to
 * DataEntryWindow.applyInputMask, which handles the verify event.
 */
package app.entry3;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

final class VerifyTextListener implements VerifyListener
{
	private TableFillerThread owner;
	private final String string;

	VerifyTextListener(TableFillerThread owner, String string) {
		this.owner = owner;
		this.string = string;
	}

	@Override
	public final void verifyText(VerifyEvent paramVerifyEvent)
    {
      DataEntryWindow.applyInputMask(paramVerifyEvent, this.string);
    }
}

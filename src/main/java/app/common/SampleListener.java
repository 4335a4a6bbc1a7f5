/*
 * Capture data listener that puts each non-null sample into the queue that captureSample waits on
 * and sets the ready status.
 */
package app.common;

import com.digitalpersona.onetouch.capture.event.DPFPDataEvent;
import com.digitalpersona.onetouch.capture.event.DPFPDataListener;

import java.util.concurrent.LinkedBlockingQueue;

final class SampleListener implements DPFPDataListener
{
	private final LinkedBlockingQueue queue;

	SampleListener(LinkedBlockingQueue samples)
	{
		this.queue = samples;
	}

	public void dataAcquired(final DPFPDataEvent e)
	{
		if (e != null && e.getSample() != null)
		{
			try {
				// put waits for space in the queue; if interrupted, the sample is lost and only a
				// stack trace is printed.
				queue.put(e.getSample());
				DatabaseManager.fingerprintManager.statusMessage = "指紋機已經準備好";
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
}

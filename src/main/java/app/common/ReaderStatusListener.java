/*
 * Reader status listener that logs connects and disconnects to stderr only when the reported
 * status differs from the previous event's, so repeated events print once.
 */
package app.common;

import com.digitalpersona.onetouch.capture.event.DPFPReaderStatusAdapter;
import com.digitalpersona.onetouch.capture.event.DPFPReaderStatusEvent;

final class ReaderStatusListener extends DPFPReaderStatusAdapter {

	// last reported reader status
	private int lastStatus = 3;

	public final void readerConnected(DPFPReaderStatusEvent e)
	{
		if (lastStatus != e.getReaderStatus())
			System.err.println("Reader is connected");
		lastStatus = e.getReaderStatus();
	}

	public final void readerDisconnected(DPFPReaderStatusEvent e)
	{
		if (lastStatus != e.getReaderStatus())
			System.err.println("Reader is disconnected");
		lastStatus = e.getReaderStatus();
	}
}

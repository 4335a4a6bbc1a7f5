// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// a capture, started, never delivers a sample.
package com.digitalpersona.onetouch.capture;

import com.digitalpersona.onetouch.capture.event.DPFPDataListener;
import com.digitalpersona.onetouch.capture.event.DPFPReaderStatusAdapter;
import com.digitalpersona.onetouch.capture.event.DPFPSensorListener;

/** No reader is here, so no listener is ever called and every method does nothing. */
public final class DPFPCapture {
    public void setPriority(DPFPCapturePriority priority) { }
    public void addDataListener(DPFPDataListener listener) { }
    public void addReaderStatusListener(DPFPReaderStatusAdapter listener) { }
    public void addSensorListener(DPFPSensorListener listener) { }
    public void startCapture() { }
    public void stopCapture() { }
}

// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// the event of a reader being plugged in or out.
package com.digitalpersona.onetouch.capture.event;

public class DPFPReaderStatusEvent {
    private final int status;

    public DPFPReaderStatusEvent(int status) { this.status = status; }
    public int getReaderStatus() { return status; }
}

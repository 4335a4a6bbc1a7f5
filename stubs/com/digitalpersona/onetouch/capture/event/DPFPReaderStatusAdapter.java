// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// told when a reader is plugged in or out (never, here); methods do nothing unless overridden.
package com.digitalpersona.onetouch.capture.event;

public class DPFPReaderStatusAdapter {
    public void readerConnected(DPFPReaderStatusEvent event) {
    }

    public void readerDisconnected(DPFPReaderStatusEvent event) {
    }
}

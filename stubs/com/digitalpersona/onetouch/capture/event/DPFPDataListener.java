// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// told of each captured sample (never, here).
package com.digitalpersona.onetouch.capture.event;

public interface DPFPDataListener {
    void dataAcquired(DPFPDataEvent event);
}

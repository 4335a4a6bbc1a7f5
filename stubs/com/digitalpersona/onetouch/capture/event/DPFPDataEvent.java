// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// the event that would carry a captured sample.
package com.digitalpersona.onetouch.capture.event;

import com.digitalpersona.onetouch.DPFPSample;

public class DPFPDataEvent {
    private final DPFPSample sample;

    public DPFPDataEvent(DPFPSample sample) { this.sample = sample; }
    public DPFPSample getSample() { return sample; }
}

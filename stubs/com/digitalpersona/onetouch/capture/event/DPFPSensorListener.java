// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// told when a finger touches or leaves the sensor (never, here).
package com.digitalpersona.onetouch.capture.event;

public interface DPFPSensorListener {
    void imageAcquired(DPFPSensorEvent event);
    void fingerTouched(DPFPSensorEvent event);
    void fingerGone(DPFPSensorEvent event);
}

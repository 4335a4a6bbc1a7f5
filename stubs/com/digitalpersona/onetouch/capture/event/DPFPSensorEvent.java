// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// the event of a finger on the sensor.
package com.digitalpersona.onetouch.capture.event;

public class DPFPSensorEvent {
}

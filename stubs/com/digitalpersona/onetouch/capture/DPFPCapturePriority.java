// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// how a capture shares the reader with other programs.
package com.digitalpersona.onetouch.capture;

public enum DPFPCapturePriority {
    CAPTURE_PRIORITY_LOW, CAPTURE_PRIORITY_NORMAL, CAPTURE_PRIORITY_HIGH
}

// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// what a reader would report about itself.
package com.digitalpersona.onetouch.readers;

public interface DPFPReaderDescription {
    String getSerialNumber();
}

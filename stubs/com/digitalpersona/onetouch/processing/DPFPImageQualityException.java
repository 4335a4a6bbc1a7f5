// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// thrown when a sample is too poor (here: empty) to extract features from.
package com.digitalpersona.onetouch.processing;

public class DPFPImageQualityException extends Exception {
    public DPFPImageQualityException(String message) {
        super(message);
    }
}

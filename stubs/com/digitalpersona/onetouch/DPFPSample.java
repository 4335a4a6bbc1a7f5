// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// a sample holds the bytes it was made from.
package com.digitalpersona.onetouch;

public final class DPFPSample {
    private final byte[] data;

    public DPFPSample(byte[] data) {
        this.data = data.clone();
    }

    public byte[] serialize() {
        return data.clone();
    }
}

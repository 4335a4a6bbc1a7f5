// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// a feature set holds the bytes it was extracted as (here: the sample's bytes).
package com.digitalpersona.onetouch;

public final class DPFPFeatureSet {
    private final byte[] data;

    public DPFPFeatureSet(byte[] data) {
        this.data = data.clone();
    }

    public byte[] serialize() {
        return data.clone();
    }
}

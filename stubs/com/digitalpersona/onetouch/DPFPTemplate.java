// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// a template holds the bytes it was deserialized from, and serialize() gives them back.
package com.digitalpersona.onetouch;

public final class DPFPTemplate {
    private byte[] data = new byte[0];

    public void deserialize(byte[] data) {
        if (data == null) throw new IllegalArgumentException("null template data");
        this.data = data.clone();
    }

    public byte[] serialize() {
        return data.clone();
    }
}

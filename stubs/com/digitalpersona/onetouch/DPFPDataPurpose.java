// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// what a feature set is extracted for.
package com.digitalpersona.onetouch;

public enum DPFPDataPurpose {
    DATA_PURPOSE_UNKNOWN, DATA_PURPOSE_ENROLLMENT, DATA_PURPOSE_VERIFICATION
}

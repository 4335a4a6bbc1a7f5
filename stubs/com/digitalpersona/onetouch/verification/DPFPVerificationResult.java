// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// whether a feature set matched a template.
package com.digitalpersona.onetouch.verification;

public final class DPFPVerificationResult {
    private final boolean verified;

    public DPFPVerificationResult(boolean verified) { this.verified = verified; }
    public boolean isVerified() { return verified; }
}

// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// a feature set matches a template when their bytes are equal;
// the requested false-accept rate does not change that.
package com.digitalpersona.onetouch.verification;

import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPTemplate;

import java.util.Arrays;

public final class DPFPVerification {
    public void setFARRequested(int farRequested) {
    }

    public DPFPVerificationResult verify(DPFPFeatureSet features, DPFPTemplate template) {
        return new DPFPVerificationResult(Arrays.equals(features.serialize(), template.serialize()));
    }
}

// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// the features extracted from a sample are the sample's bytes.
package com.digitalpersona.onetouch.processing;

import com.digitalpersona.onetouch.DPFPDataPurpose;
import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPSample;

public final class DPFPFeatureExtraction {
    public DPFPFeatureSet createFeatureSet(DPFPSample sample, DPFPDataPurpose purpose)
            throws DPFPImageQualityException {
        byte[] data = sample.serialize();
        if (data.length == 0) throw new DPFPImageQualityException("empty sample");
        return new DPFPFeatureSet(data);
    }
}

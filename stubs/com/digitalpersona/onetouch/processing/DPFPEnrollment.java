// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// enrollment needs four feature sets; the template is then the last feature set's bytes.
package com.digitalpersona.onetouch.processing;

import com.digitalpersona.onetouch.DPFPFeatureSet;
import com.digitalpersona.onetouch.DPFPTemplate;

public final class DPFPEnrollment {
    private static final int FEATURES_NEEDED = 4;
    private int count;
    private DPFPTemplate template;

    public void addFeatures(DPFPFeatureSet features) {
        if (++count >= FEATURES_NEEDED) {
            template = new DPFPTemplate();
            template.deserialize(features.serialize());
        }
    }

    /** The template once four feature sets were added, else null. */
    public DPFPTemplate getTemplate() {
        return template;
    }

    public void clear() {
        count = 0;
        template = null;
    }
}

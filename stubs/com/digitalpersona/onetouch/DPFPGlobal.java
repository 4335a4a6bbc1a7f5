// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// the readers collection is empty and a capture delivers no samples; templates, feature sets and
// samples are the bytes they are given, and verification compares feature bytes with template bytes.
package com.digitalpersona.onetouch;

import com.digitalpersona.onetouch.capture.DPFPCapture;
import com.digitalpersona.onetouch.processing.DPFPEnrollment;
import com.digitalpersona.onetouch.processing.DPFPFeatureExtraction;
import com.digitalpersona.onetouch.readers.DPFPReadersCollection;
import com.digitalpersona.onetouch.verification.DPFPVerification;

import java.awt.Image;
import java.awt.image.BufferedImage;

public final class DPFPGlobal {
    private DPFPGlobal() {
    }

    public static CaptureFactory getCaptureFactory() { return new CaptureFactory(); }
    public static ReadersFactory getReadersFactory() { return new ReadersFactory(); }
    public static FeatureExtractionFactory getFeatureExtractionFactory() { return new FeatureExtractionFactory(); }
    public static EnrollmentFactory getEnrollmentFactory() { return new EnrollmentFactory(); }
    public static VerificationFactory getVerificationFactory() { return new VerificationFactory(); }
    public static TemplateFactory getTemplateFactory() { return new TemplateFactory(); }
    public static SampleConversion getSampleConversionFactory() { return new SampleConversion(); }

    public static final class CaptureFactory {
        public DPFPCapture createCapture() { return new DPFPCapture(); }
    }

    public static final class ReadersFactory {
        public DPFPReadersCollection getReaders() { return new DPFPReadersCollection(); }
    }

    public static final class FeatureExtractionFactory {
        public DPFPFeatureExtraction createFeatureExtraction() { return new DPFPFeatureExtraction(); }
    }

    public static final class EnrollmentFactory {
        public DPFPEnrollment createEnrollment() { return new DPFPEnrollment(); }
    }

    public static final class VerificationFactory {
        public DPFPVerification createVerification() { return new DPFPVerification(); }
    }

    public static final class TemplateFactory {
        public DPFPTemplate createTemplate() { return new DPFPTemplate(); }
    }

    public static final class SampleConversion {
        /** The sample's bytes drawn as grey pixels, row by row, in a square. */
        public Image createImage(DPFPSample sample) {
            byte[] data = sample.serialize();
            int side = Math.max(1, (int) Math.ceil(Math.sqrt(data.length)));
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_BYTE_GRAY);
            for (int i = 0; i < data.length; i++) {
                int grey = data[i] & 0xff;
                image.setRGB(i % side, i / side, grey << 16 | grey << 8 | grey);
            }
            return image;
        }
    }
}

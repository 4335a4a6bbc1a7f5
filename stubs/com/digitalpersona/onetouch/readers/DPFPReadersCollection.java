// Stand-in for the DigitalPersona One Touch for Java SDK (com.digitalpersona.onetouch), which no
// registry serves: plain Java, only the members the program calls. No reader is attached:
// the collection of attached readers, always empty here.
package com.digitalpersona.onetouch.readers;

import java.util.ArrayList;

public final class DPFPReadersCollection extends ArrayList<DPFPReaderDescription> {
}

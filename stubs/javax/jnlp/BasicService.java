// Stand-in for the Java Web Start API (javax.jnlp), which no Maven registry serves:
// only the members the program calls. No Web Start client runs here, so no service is handed out.
package javax.jnlp;

import java.net.URL;

public interface BasicService {
    URL getCodeBase();
}

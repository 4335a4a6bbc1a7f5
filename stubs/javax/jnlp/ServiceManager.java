// Stand-in for the Java Web Start API (javax.jnlp), which no Maven registry serves:
// only the members the program calls. Without a Web Start client every lookup fails,
// as the real API does when the program is not started by Java Web Start.
package javax.jnlp;

public final class ServiceManager {
    private ServiceManager() {
    }

    /**
     * Throws for every name; the real lookup under a Web Start client returns the service object
     * instead.
     */
    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("no Java Web Start client: " + name);
    }
}

package app.common;

/** DatabaseManager under the name the licence dialog (LicenseChecker and its listeners) uses; that code stays as it is. */
public final class AppContext extends DatabaseManager {
	/**
	 * These copy the references at class initialisation, so a later reassignment in
	 * DatabaseManager does not reach them.
	 */
	public static ImageRegistry taskRunnerA = imageRegistry;
	public static FontRegistry taskRunnerB = fontRegistry;
}

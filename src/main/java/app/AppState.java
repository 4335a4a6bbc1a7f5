/*
 * Holds one process-wide label string, starting empty, read and replaced through static accessors.
 */
package app;

/**
 * 全域狀態容器。
 */
public final class AppState {
	private static String label = "";

	public static String getLabel() {
		return label;
	}

	public static void setLabel(String label) {
		AppState.label = label;
	}
}

/*
 * Opens a fixed search page when the info area's search button is pressed, by running a cmd
 * command through Runtime.exec; any launch failure is swallowed, so the click then does nothing.
 */
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class GoogleSearchListener extends SelectionAdapter {
    GoogleSearchListener(DashboardPanel dashboard) {}

    public final void widgetSelected(SelectionEvent event) {
        try {
            Runtime currentRuntime = Runtime.getRuntime();
            String searchUrl = "https://www.google.com.tw/?gws_rd=ssl";
            currentRuntime.exec("cmd /c explorer \"" + searchUrl + "\"");
        } catch (Exception ignored) {
            // suppress all launch failures
        }
    }
}

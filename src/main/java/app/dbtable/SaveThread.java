/*
 * Background thread whose run hands a SaveTask to the display's syncExec, so every widget access
 * in the save happens on the UI thread while this thread waits. The owner field is package-visible
 * because SaveTask reads it.
 */
package app.dbtable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveThread extends Thread
{	
    private final Display display;

    private final Shell shell;

    TableEditWindow owner;

    private final boolean showErrorOnFailure;

    private final ProgressBar progressBar;

    SaveThread(TableEditWindow owner, Display display, ProgressBar progressBar, Shell shell, boolean showErrorOnFailure)
    {
        this.owner = owner;
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.showErrorOnFailure = showErrorOnFailure;
    }

	@Override
	public final void run()
	{
		display.syncExec(new SaveTask(this,progressBar,shell, showErrorOnFailure));
	}
}

package app.editor2;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the save task of an editor on the display thread while a progress bar is shown.
 */
final class SaveProgressThread extends Thread {
	/**
	 * SaveTask reads the editor through this field.
	 */
	RecordEditor editor;
	/**
	 * ingredient instance field: display.
	 */
	private final Display display;
	/**
	 * ingredient instance field: bar representation.
	 */
	private final ProgressBar progressBar;
	/**
	 * ingredient instance field: shell.
	 */
	private final Shell shell;
	
	/**
	 * ingredient instance field: validate first or not.
	 */
	private final boolean validateFirst;
	
	SaveProgressThread(RecordEditor editor,final Display display,final ProgressBar progressBar,final Shell shell,final boolean validateFirst) {
		super();
		this.editor = editor;
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.validateFirst = validateFirst;
	}

	/**
	 * The whole save runs through syncExec, so the work happens on the display thread and this
	 * thread waits until it finishes.
	 */
	@Override
	public final void run() {
		display.syncExec(new SaveTask(this, progressBar, shell, validateFirst));
	}
}

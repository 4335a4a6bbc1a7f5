import app.AppState;
import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * All state is static and shared with the dashboard classes through display, shell and cursor.
 */
public class MainFrame {

    // fields
    public static Display display;
    private static Monitor[] monitors;
    public static Shell shell;

    private static MainFrame instance;

    private static DashboardPanel dashboard;
    public static Cursor cursor;
    private static int shellWidth;
    private static int shellHeight;
    private static String launchArg = "";

    //** entry point
    public static void main(String[] argv) {
        // keep the first argument
        if (argv.length > 0) {
            // Only the first argument is kept; any others are ignored.
            launchArg = argv[0];

            // store the launch argument in application state
            AppState.setLabel(launchArg);
        }

        // disable commons logging
        System.setProperty("org.apache.commons.logging.Log",
                        "org.apache.commons.logging.impl.NoOpLog");

        // load images
        DatabaseManager.imageRegistry.loadImages();

        // start database connection management thread
        new Thread(new DatabaseManager()).start();

        // wait six seconds before building the UI
        try {
            // The UI is built after this fixed delay, whether or not the connection thread has
            // finished.
            Thread.sleep(6000L);
        } catch (Exception e) {
        }
        
        // initialize the SWT display
        display = Display.getDefault();

        // under GTK emptying a virtual table sends SetData with index -1: there is no item to fill
        display.addFilter(SWT.SetData, e -> { if (e.index < 0) e.type = SWT.None; });

        // under GTK getTopIndex keeps the row setTopIndex last moved to, not the row at the top: the click handlers count from it
        display.addFilter(SWT.MouseDown, e -> {
            if (!(e.widget instanceof Table)) return;
            Table table = (Table) e.widget;
            // Point (1,1) lies just inside the table, so this finds the row actually showing at
            // the top. It is null on an empty table.
            TableItem top = table.getItem(new Point(1, 1));
            // Resetting the top index makes getTopIndex match the visible row before the click
            // handlers run.
            if (top != null && table.indexOf(top) != table.getTopIndex()) table.setTopIndex(table.indexOf(top));
        });

        // hand cursor used throughout shell
        cursor = new Cursor(display, SWT.CURSOR_HAND);

        // initialize singleton instance
        instance = new MainFrame();

        // get the list of all monitors
        monitors = display.getMonitors();
        shell    = new Shell(SWT.BORDER | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);

        // set shell to full width and 90% of screen height
        shellWidth  = monitors[0].getBounds().width;
        // Height is 90% of the primary monitor's height: 1080 px gives 972.
        shellHeight = (int)((double)monitors[0].getBounds().height * 0.9D);
        shell.setSize(shellWidth, shellHeight);

        // set window title
        shell.setText(("\u793a\u7bc4ERP\u7cfb\u7d71"
                      + "   \u7bc4\u4f8b\u96fb\u8166 \u738b\u5c0f\u660e  0900000000"
                      + "  \u7248\u6b0a\u6240\u6709 \u7ffb\u62f7\u5fc5\u7a76 \u7248\u5225 ("
                      + DatabaseManager.config.getAccountCode()).concat(")"));

        // assign application icon
        shell.setImage(DatabaseManager.imageRegistry.getImageByName("Eagle"));
        shell.setBackground(new Color(display, new RGB(255, 255, 200)));

        // apply grid layout to organize components
        GridLayout gridLayout = new GridLayout(1, false);
        shell.setLayout(gridLayout);

        // calculate the shell's bounds
        Rectangle shellBounds = shell.getBounds();

        // calculate the center position on the primary monitor
        int xPos  = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width  - shellBounds.width)  / 2);
        // With the width equal to the monitor's, x starts at the monitor's left edge. Heights of
        // 1080 and 972 give a y offset of (1080 - 972) / 2 = 54. Math.max keeps the shell from
        // starting above or left of the monitor.
        int yPos  = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - shellBounds.height) / 2);

        // set shell position and size
        shell.setBounds(xPos, yPos, shellWidth, shellHeight);

        // add the main dashboard composite
        dashboard = new DashboardPanel(shell, SWT.BORDER);
        // Replaces the one-column GridLayout set in the constructor with an equal one.
        dashboard.setLayout  (new GridLayout(1, false));
        dashboard.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // register the close listener
        shell.addShellListener(new ShellCloseListener(instance));

        // open the shell and enter the UI loop
        open();
    }

    //** opens the shell and processes UI events
    private static void open() {
        // The loop runs until the shell is disposed. Closing the shell also ends the process
        // through ShellCloseListener.
        shell.open();
        shell.layout();

        // event loop
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        // dispose display after UI closes
        display.dispose();
    }
}

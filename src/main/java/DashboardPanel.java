/*
 * Builds the main dashboard: a left column of menu buttons, a right info area with a search
 * button, and a four-label status bar placed directly on the shell. Its package-visible fields are
 * the state shared with the task classes. A one-second timer runs ClockTask, which calls refresh
 * on the UI thread, which runs ConnectionCheckTask to update failCount, the labels and the login
 * flow. MenuButtonListener and the paint listener read menuItems, infoGroup and painter from here.
 */
import app.common.DatabaseManager;
import app.editor.DbUtil;
import imaging.PixelBuffer;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public final class DashboardPanel extends Composite {

    // fields
    Group    menuGroup;
    Group    infoGroup;
    private Group    statusGroup;
    /**
     * Four labels, indexed 0 to 3 as handled by updateStatus.
     */
    Label[]  statusLabels;
    private Button[] menuButtons;
    private Button   googleButton;

    PixelBuffer painter  = new PixelBuffer();
    /**
     * Same formula ClockTask uses on each tick, so label 3 has text before the first tick three
     * seconds in.
     */
    String      dateText = DbUtil.getDateTime() + " \u661f\u671f"
                         + DbUtil.weekdayChinese(DbUtil.getDate());

    /**
     * Consecutive ticks without a connection; ConnectionCheckTask resets it to 0 on success and
     * warns at 60.
     */
    int     failCount    = 0;
    /**
     * While true, the auto-login and station-prompt paths are skipped; the logout menu action sets
     * it back to false.
     */
    boolean loginPending = false;
    /**
     * Chooses ConnectionCheckTask's branch: false runs AutoLoginTask on each tick, true checks for
     * a selected station.
     */
    boolean loggedIn     = false;

    /**
     * Read once at construction; the button count and the index each MenuButtonListener gets
     * follow this array.
     */
    String[] menuItems = DatabaseManager.menuLoader.getMenuNames();

    private TimerTask clockTask = new ClockTask(this);

    //** refresh handler: runs on UI thread
    public final synchronized void refresh() {
        // Exceptions are swallowed so none escapes through RefreshRunnable into ClockTask, where
        // an uncaught one would end the Timer thread and stop all later ticks.
        try {
            // Called from ClockTask's syncExec, refresh is already on the UI thread, so this
            // syncExec runs the check at once; synchronized keeps calls one at a time.
            MainFrame.display.syncExec(new ConnectionCheckTask(this));
        } catch (Exception e) {
            // ignore failures
        }
    }

    //** build the dashboard layout
    public DashboardPanel(Composite parent, int style) {
        // The style argument is not passed on; the panel is always created with SWT.BORDER.
        super(parent, SWT.BORDER);

        // root layout (single column)
        GridLayout rootLayout = new GridLayout(1, false);
        setLayout(rootLayout);

        // outer container with fill layout
        Composite contentContainer = new Composite(this, SWT.NONE);
        // This FillLayout is replaced by the two-column GridLayout set below, so the grid is what
        // lays out the container's children.
        FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
        contentContainer.setLayout(fillLayout);
        contentContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // two-column inner layout
        GridLayout innerLayout = new GridLayout();
        innerLayout.numColumns = 2;
        contentContainer.setLayout(innerLayout);

        // menu panel (left)
        menuGroup = new Group(contentContainer, SWT.NONE);
        menuGroup.setLayout(new GridLayout(1, false));
        menuGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        menuGroup.setText("");
        // The menu starts disabled; ConnectionCheckTask enables it on the logged-in path.
        menuGroup.setEnabled(false);
        menuGroup.addPaintListener(new GradientPaintListener(this));

        // create menu buttons
        menuButtons = new Button[menuItems.length];
        for (int i = 0; i < menuItems.length; i++) {
            // The loop index is copied to a final local so each listener keeps its own button's
            // position.
            final int index = i;
            menuButtons[i] = new Button(menuGroup, SWT.PUSH);
            menuButtons[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, true, 1, 1));
            // Each label gets a mnemonic character from its position: i=0 gives &A and i=2 gives
            // &C, but past 25 items it is no longer a letter (i=26 gives '[').
            menuButtons[i].setText("&" + (char)(65 + i) + " " + menuItems[i]);
            menuButtons[i].setImage(DatabaseManager.imageRegistry.getButtonImage(i));
            menuButtons[i].setFont (DatabaseManager.fontRegistry.getFont(11));
            menuButtons[i].setCursor(MainFrame.cursor);
            menuButtons[i].addSelectionListener(new MenuButtonListener(this, index));
        }

        // info panel (right)
        infoGroup = new Group(contentContainer, SWT.NONE);
        infoGroup.setLayout(new GridLayout(4, false));
        infoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // ConnectionCheckTask replaces this image with one sized to the group while the panel is
        // not logged in.
        infoGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Mountain"));
        infoGroup.setText("");
        infoGroup.setFont(DatabaseManager.fontRegistry.getFont(10));

        // google search button
        googleButton = new Button(infoGroup, SWT.PUSH);
        googleButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        googleButton.setImage(DatabaseManager.imageRegistry.getImageByName("Google"));
        googleButton.setCursor(MainFrame.cursor);
        googleButton.setToolTipText("Google \u641c\u5c0b");
        googleButton.addSelectionListener(new GoogleSearchListener(this));

        // status panel (bottom)
        statusGroup = new Group(MainFrame.shell, SWT.NONE);
        statusGroup.setLayout(new GridLayout(6, false));
        statusGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        statusGroup.setBackground(new Color(MainFrame.display, new RGB(0, 116, 168)));

        statusLabels = new Label[4];
        for (int i = 0; i < statusLabels.length; i++) {
            statusLabels[i] = new Label(statusGroup, SWT.NONE);
            statusLabels[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
            statusLabels[i].setBackground(statusGroup.getBackground());
            statusLabels[i].setFont(DatabaseManager.fontRegistry.getFont(11));
            statusLabels[i].setAlignment(SWT.CENTER);
            statusLabels[i].setVisible(true);
            statusLabels[i].setForeground(MainFrame.display.getSystemColor(SWT.COLOR_BLACK));
            // Fills each label as soon as it exists; updateStatus reads statusLabels[index], so
            // this call must follow the assignment.
            updateStatus(i);
        }

        // periodic tasks: date display
        new Timer().scheduleAtFixedRate(clockTask, 3000L, 1000L);
    }

    //** updates a specific status label based on current environment state
    final void updateStatus(int index) {
        // Each index builds its text from config and the current connection; an index outside 0 to
        // 3 leaves the label untouched.
        if (index == 0) {
            statusLabels[index].setText(
                DatabaseManager.config.getCurrentStationId() + " " +
                DatabaseManager.config.getCurrentStationName());
            statusLabels[index].setForeground(
                MainFrame.display.getSystemColor(SWT.COLOR_WHITE));

        } else if (index == 1) {
            // One of two marker characters shows whether the connection is currently null.
            String connStatus = (DatabaseManager.getXdataConnection() == null)
                ? "\u25c6" : "\u32a3";
            statusLabels[index].setText(
                "\u4e3b\u6a5f" +
                DatabaseManager.config.getServerIp() + " " + connStatus);
            statusLabels[index].setForeground(
                MainFrame.display.getSystemColor(SWT.COLOR_GREEN));

        } else if (index == 2) {
            statusLabels[index].setText(
                DatabaseManager.config.getSelectedStationId() + " " +
                DatabaseManager.config.getSelectedStationName() + "\u7d1a");
            // Label 2 is red while there is no connection and green otherwise; label 1 stays green
            // either way.
            statusLabels[index].setForeground(
                (DatabaseManager.getXdataConnection() == null)
                ? MainFrame.display.getSystemColor(SWT.COLOR_RED)
                : MainFrame.display.getSystemColor(SWT.COLOR_GREEN));

        } else if (index == 3) {
            statusLabels[index].setForeground(
                MainFrame.display.getSystemColor(SWT.COLOR_DARK_RED));
            statusLabels[index].setText(dateText);
        }
    }
}

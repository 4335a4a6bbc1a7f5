/*
 * Builds and runs a blocking SWT window that asks for a health card or the fingerprint reader, all
 * inside the constructor. It returns at once when a tax id is already selected; otherwise it
 * clears the cached code and serial, puts the shared fingerprint manager into mode 1, disables the
 * parent shell, lays out status labels and two buttons, schedules a StatusUpdater one second
 * later, and runs the event loop until the shell is disposed. Afterwards it re-enables the parent
 * and clears fingerprint and card fields on DatabaseManager, so state is shared with other classes
 * through those static objects and this class's static fields.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public final class HealthCardDialog extends Thread implements Runnable {
	/**
	 * Static, so the code and serial outlive any one dialog and are reached through the static
	 * accessors; the constructor resets both to empty.
	 */
	static String cachedCode;
	static String cachedSerial;

	/**
	 * Package-visible, which lets IdInputListener parent its dialog on this shell.
	 */
	Shell dialogShell;

	Display display;

	private Cursor cursor;
	
	private Group infoGroup, buttonGroup;
	Group routeGroup;

	/**
	 * Package-visible, so classes handed this dialog, such as StatusUpdater, can reach these
	 * labels.
	 */
	Label statusLabel, statusLabelTwo, idLabel, sampleLabel;
	
	/**
	 * Text for the large second label: the current station id, or the company code when it is
	 * exactly 5 characters.
	 */
	static String cardNumber;
	
	public static String getCachedCode() {
		return cachedCode;
	}

	public static void setCachedCode(String cachedCode) {
		HealthCardDialog.cachedCode = cachedCode;
	}
	
	public static String getCachedSerial() {
		return cachedSerial;
	}

	public static void setCachedSerial(String cachedSerial) {
		HealthCardDialog.cachedSerial = cachedSerial;
	}

	/**
	 * Blocks the calling thread until the shell is disposed; SWT needs this to run on the display
	 * thread for readAndDispatch to work.
	 */
	public HealthCardDialog(Shell parent) {

		// 判斷如果 selectedTaxId 存在，則直接略過
		if (DatabaseManager.config.selectedTaxId.length() > 0) {
			return;
		}

		cachedCode = cachedSerial = "";
		
		// Clearing lastSample and setting mode 1 before the window opens makes the fingerprint
		// manager start with no sample; the end of the constructor sets mode back to 0.
		DatabaseManager.fingerprintManager.lastSample = null;
		DatabaseManager.fingerprintManager.mode = 1;

		cardNumber = DatabaseManager.config.currentStationId;
		
		/* 若有 5 碼的代碼，就改為顯示該代碼 */
		if (DatabaseManager.salaryLoader.getCompanyCode().length() == 5) {
			cardNumber = DatabaseManager.salaryLoader.getCompanyCode();
		}

		// 停用上一層視窗
		parent.setEnabled(false);
		
		try {			
			display = Display.getDefault();
			dialogShell = new Shell(parent, SWT.CLOSE | SWT.MIN | SWT.BORDER);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			
			Monitor[] monitors = display.getMonitors();

			dialogShell.setLayout(new GridLayout(1, false));
			
			int width = 550;
			int height = 720;
			
			dialogShell.setSize(width, height);
			
			// 令主畫面置中
			int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - width)/2);
			int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - height)/2);
			
			dialogShell.setBounds(x, y, width, height);
			
			dialogShell.setBackground(new Color(display, new RGB(255, 128, 64)));
			dialogShell.setText("請插入健保卡 或 按指紋機");

			Composite topContainer = new Composite(dialogShell, SWT.NONE);
			topContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
			topContainer.setLayout(new GridLayout(1, false));
			
			// This layout replaces the one set just above; both have one column.
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			topContainer.setLayout(gridLayout);
			
			infoGroup = new Group(topContainer, SWT.NONE);
			infoGroup.setLayout(new GridLayout(2, false));
			infoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			infoGroup.setText("");
			infoGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree1"));

			/* 第一排 */
			Label text = new Label(infoGroup, SWT.CENTER);
			text.setFont(DatabaseManager.fontRegistry.getFont(20));
			text.setText("建檔員工");
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			text.setForeground(display.getSystemColor(SWT.COLOR_RED));
		
			text = new Label(infoGroup, SWT.CENTER);
			text.setFont(DatabaseManager.fontRegistry.getFont(24));
			text.setText(cardNumber);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			text.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
			
			idLabel = new Label(infoGroup, SWT.CENTER);
			idLabel.setFont(DatabaseManager.fontRegistry.getFont(13));
			idLabel.setForeground(display.getSystemColor(SWT.COLOR_RED));
			idLabel.setText(DatabaseManager.cardInfo.status);
			idLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			idLabel.setBackground(infoGroup.getBackground());

			sampleLabel = new Label(infoGroup, SWT.CENTER);
			sampleLabel.setFont(DatabaseManager.fontRegistry.getFont(13));
			sampleLabel.setForeground(display.getSystemColor(SWT.COLOR_RED));
			sampleLabel.setText(DatabaseManager.fingerprintManager.statusMessage);
			sampleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			sampleLabel.setBackground(infoGroup.getBackground());
			
			statusLabel = new Label(infoGroup, SWT.CENTER);
			statusLabel.setFont(DatabaseManager.fontRegistry.getFont(13));
			statusLabel.setText("");
			statusLabel.setForeground(display.getSystemColor(SWT.COLOR_BLACK));	
			statusLabel.setBackground(infoGroup.getBackground());
			statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));

			statusLabelTwo = new Label(infoGroup, SWT.CENTER);
			statusLabelTwo.setFont(DatabaseManager.fontRegistry.getFont(13));
			statusLabelTwo.setText("");
			statusLabelTwo.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			statusLabelTwo.setBackground(infoGroup.getBackground());
			statusLabelTwo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));

			routeGroup = new Group(topContainer, SWT.NONE);
			routeGroup.setLayout(new GridLayout(1, false));
			routeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			routeGroup.setText("紋路圖");
			routeGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone1"));

			buttonGroup = new Group(topContainer, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(2, false));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
			buttonGroup.setText("");
			buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree2"));
			
			// buttonGroup is reassigned to a second group placed directly on the shell, so the
			// buttons go there and the first group stays empty inside topContainer.
			buttonGroup = new Group(dialogShell, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(2, false));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree2"));

			Button idButton = new Button(buttonGroup, SWT.PUSH);
			idButton.setFont(DatabaseManager.fontRegistry.getFont(15));
			idButton.setText("輸入身份證號");
			idButton.setCursor(cursor);
			idButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			idButton.addSelectionListener(new IdInputListener(this));

			// The id button stays visible but disabled unless the config allows id entry.
			if (!DatabaseManager.config.idCardAllowed) {
				idButton.setEnabled(false);
			}

			Button closeButton = new Button(buttonGroup, SWT.PUSH);
			closeButton.setFont(DatabaseManager.fontRegistry.getFont(16));
			closeButton.setText("關閉");
			closeButton.setCursor(cursor);
			closeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			closeButton.addSelectionListener(new CloseButtonListener(this));
			
			// 1 秒後執行狀態更新工作
			try {
				StatusUpdater timedTask = new StatusUpdater(this);
				// Any exception while scheduling the updater is swallowed, so the dialog still
				// opens without timed status updates.
				display.timerExec(1000, timedTask); 
			} catch (Exception e) {
			}
			
			dialogShell.setActive();
			dialogShell.open();

			// Returns only once the shell is disposed, sleeping whenever no event is pending.
			while (!dialogShell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			// On a setup failure the error is printed and the shell is closed if it exists; the
			// cleanup below still runs.
			System.err.println(e);
			try {
				dialogShell.close();
			} catch (Exception e2) {
			}
		}
		
		// Reached after the loop or after a failure, so the parent is re-enabled and matched
		// fingerprint and card fields are cleared either way.
		parent.setEnabled(true);
		
		DatabaseManager.fingerprintManager.mode = 0;
		DatabaseManager.fingerprintManager.lastSample = null;
		DatabaseManager.fingerprintManager.matchedId = "";
		DatabaseManager.fingerprintManager.matchedName = "";

		DatabaseManager.cardInfo.id = "";
		DatabaseManager.cardInfo.name = "";
	}
}

package app.common;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.editor.DbUtil;

/**
 * 登入對話盒.
 *
 * <p>adminMode == false : 進入系統 (SessionCheckTask). 選公司, 輸入代號及通行碼 (或刷健保卡 / 按指紋),
 * 成功時 config.selectedStationId = 操作員代號, config.selectedStationName = 等級,
 * config.currentStationId = 公司代碼. 未登入就關閉視窗則結束程式.</p>
 *
 * <p>adminMode == true : 高級管理員密碼 (刪除, 修改限制欄位, 設定權限 ...). 只接受等級 A 的操作員,
 * 成功時 config.selectedStationAddress = 操作員代號, 取消或失敗時為空字串.</p>
 *
 * <p>Like the other dialogs of app.common, the window is built, opened and run until it is
 * disposed inside the constructor, so that a caller's {@code new Thread(new LoginDialog(shell, true)).start()}
 * returns only after the login is over and the caller can read the result from
 * {@code DatabaseManager.config} right away. {@link #run()} has nothing left to do.</p>
 */
public final class LoginDialog extends Thread implements Runnable {
	private static final int WIDTH = 520;
	private static final int HEIGHT = 600;

	/** grade an operator must have to pass the administrator login */
	static final String ADMIN_GRADE = "A";

	Display display;
	Shell dialog;
	private Cursor cursor;

	/** 公司 (s_station) : items "station_id short_name" */
	List operatorList;
	/** 等級 A / B / C */
	List gradeList;

	Text userText;
	Text passwordText;
	Label userLabel;
	Label passwordLabel;

	/** card reader status, fingerprint reader status, id read from card / finger, name read */
	Label operatorLabel;
	Label stationLabel;
	Label errorLabel;
	Label infoLabel;

	Button keyboardButton;
	Button cancelButton;
	Button confirmButton;

	final boolean adminMode;

	public LoginDialog(Shell parent, boolean admin) {
		this.adminMode = admin;

		if (admin) {
			// an aborted administrator login must leave no authorisation behind
			DatabaseManager.config.selectedStationAddress = "";
		}

		// fingerprint reader: identify while this dialog is open
		DatabaseManager.fingerprintManager.matchedId = "";
		DatabaseManager.fingerprintManager.matchedName = "";
		DatabaseManager.fingerprintManager.mode = 1;

		// The parent stays disabled while this dialog runs. It is enabled again after the loop,
		// also when building the window failed.
		if (parent != null && !parent.isDisposed()) {
			parent.setEnabled(false);
		}

		try {
			display = Display.getDefault();
			dialog = new Shell(parent, SWT.BORDER | SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			Monitor[] monitors = display.getMonitors();
			dialog.setLayout(new GridLayout(1, false));
			dialog.setSize(WIDTH, HEIGHT);
			// Centres on the first monitor. Math.max keeps the corner on screen when the monitor
			// is smaller than the dialog. For example, a width of 1920 gives x = 700.
			int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - WIDTH) / 2);
			int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - HEIGHT) / 2);
			dialog.setBounds(x, y, WIDTH, HEIGHT);
			dialog.setBackground(admin ? new Color(display, new RGB(255, 128, 128)) : new Color(display, new RGB(64, 128, 255)));
			dialog.setText(admin ? "高級管理員密碼" : "登入系統");

			Composite composite = new Composite(dialog, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			composite.setLayout(new GridLayout(1, false));

			// ---- 公司 / 等級 ------------------------------------------------
			Group listGroup = new Group(composite, SWT.NONE);
			listGroup.setLayout(new GridLayout(2, false));
			listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			listGroup.setText("");

			Label label = new Label(listGroup, SWT.LEFT);
			label.setFont(DatabaseManager.fontRegistry.getFont(14));
			label.setText("公司");
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			label = new Label(listGroup, SWT.LEFT);
			label.setFont(DatabaseManager.fontRegistry.getFont(14));
			label.setText("等級");
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

			operatorList = new List(listGroup, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
			operatorList.setFont(DatabaseManager.fontRegistry.getFont(14));
			operatorList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			String[] stations = loadStations();
			operatorList.setItems(stations);
			int selected = 0;
			String current = DatabaseManager.config.currentStationId;
			// Preselect the current station by the id before the first space. When none matches,
			// the first item stays selected.
			for (int i = 0; current != null && i < stations.length; i++) {
				if (stations[i].split(" ")[0].equals(current)) {
					selected = i;
					break;
				}
			}
			// Select only when there are items. The list is empty when s_station cannot be read
			// and no current station is set.
			if (stations.length > 0) {
				operatorList.select(selected);
				operatorList.showSelection();
			}

			gradeList = new List(listGroup, SWT.SINGLE | SWT.BORDER);
			gradeList.setFont(DatabaseManager.fontRegistry.getFont(14));
			GridData gradeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
			gradeData.widthHint = 80;
			gradeList.setLayoutData(gradeData);
			gradeList.setItems(new String[] { "A", "B", "C" });
			gradeList.select(0);
			// A grade can be picked only in a normal login. The admin login takes grade A from
			// s_operator instead.
			gradeList.setEnabled(!admin);

			// ---- 代號 / 通行碼 ----------------------------------------------
			Group inputGroup = new Group(composite, SWT.NONE);
			inputGroup.setLayout(new GridLayout(3, false));
			inputGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			inputGroup.setText("");

			userLabel = new Label(inputGroup, SWT.RIGHT);
			userLabel.setFont(DatabaseManager.fontRegistry.getFont(14));
			userLabel.setText("代號");
			userLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

			userText = new Text(inputGroup, SWT.SINGLE | SWT.BORDER);
			userText.setFont(DatabaseManager.fontRegistry.getFont(14));
			userText.setTextLimit(20);
			userText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

			passwordLabel = new Label(inputGroup, SWT.RIGHT);
			passwordLabel.setFont(DatabaseManager.fontRegistry.getFont(14));
			passwordLabel.setText("通行碼");
			passwordLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

			passwordText = new Text(inputGroup, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
			passwordText.setFont(DatabaseManager.fontRegistry.getFont(14));
			passwordText.setTextLimit(12);
			passwordText.setEchoChar('*');
			passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// virtual keyboard for the password
			keyboardButton = new Button(inputGroup, SWT.PUSH);
			keyboardButton.setImage(DatabaseManager.imageRegistry.getImageByName("Keyboard32x24"));
			keyboardButton.setCursor(new Cursor(display, SWT.CURSOR_HELP));
			keyboardButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			keyboardButton.addSelectionListener(new PasswordFillListener(this, passwordText));

			// Enter : 代號 -> 通行碼 -> 確認
			KeyNavigationListener navigation = new KeyNavigationListener(this, userText, passwordText);
			userText.addKeyListener(navigation);
			passwordText.addKeyListener(navigation);

			// ---- 健保卡 / 指紋機 ---------------------------------------------
			Group deviceGroup = new Group(composite, SWT.NONE);
			deviceGroup.setLayout(new GridLayout(2, true));
			deviceGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			deviceGroup.setText("刷健保卡 或 按指紋機");

			operatorLabel = new Label(deviceGroup, SWT.CENTER);
			operatorLabel.setFont(DatabaseManager.fontRegistry.getFont(12));
			operatorLabel.setText(DatabaseManager.cardInfo.status);
			operatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			stationLabel = new Label(deviceGroup, SWT.CENTER);
			stationLabel.setFont(DatabaseManager.fontRegistry.getFont(12));
			stationLabel.setText(DatabaseManager.fingerprintManager.statusMessage);
			stationLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			errorLabel = new Label(deviceGroup, SWT.CENTER);
			errorLabel.setFont(DatabaseManager.fontRegistry.getFont(13));
			errorLabel.setText("");
			errorLabel.setForeground(display.getSystemColor(SWT.COLOR_RED));
			errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			infoLabel = new Label(deviceGroup, SWT.CENTER);
			infoLabel.setFont(DatabaseManager.fontRegistry.getFont(13));
			infoLabel.setText("");
			infoLabel.setForeground(display.getSystemColor(SWT.COLOR_RED));
			infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// ---- 按鈕 ----------------------------------------------------------
			Group buttonGroup = new Group(composite, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(2, true));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
			buttonGroup.setText("");

			cancelButton = new Button(buttonGroup, SWT.BORDER | SWT.PUSH);
			cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			cancelButton.setFont(DatabaseManager.fontRegistry.getFont(14));
			cancelButton.setText("取消");
			cancelButton.setImage(DatabaseManager.imageRegistry.getImageByName("Quit"));
			cancelButton.setCursor(cursor);
			cancelButton.addSelectionListener(new CloseButtonListener2(this));

			confirmButton = new Button(buttonGroup, SWT.BORDER | SWT.PUSH);
			confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			confirmButton.setFont(DatabaseManager.fontRegistry.getFont(14));
			confirmButton.setText("確認");
			confirmButton.setImage(DatabaseManager.imageRegistry.getImageByName("Hand_right"));
			confirmButton.setCursor(cursor);
			confirmButton.addSelectionListener(new LoginButtonListener(this, passwordText, userText, admin));

			if (!admin) {
				// closing the first login without logging in ends the program
				dialog.addShellListener(new LoginShellCloseListener(this));
			}

			// card reader / fingerprint reader polling, once a second
			try {
				// timerExec runs the refresher on the UI thread after 1000 ms. If scheduling
				// fails, login by typed id and password still works.
				display.timerExec(1000, new LoginRefresher(this, admin));
			} catch (Exception e) {
			}

			dialog.setActive();
			dialog.open();
			userText.setFocus();

			// Dispatching here also runs the button and timer callbacks. The constructor returns
			// only after one of them, or the close box, disposes the shell.
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			// Index 1 of the stack trace is the running method, so inside the constructor this
			// prints <init>.
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
			try {
				dialog.close();
			} catch (Exception e2) {
			}
		}

		if (parent != null && !parent.isDisposed()) {
			parent.setEnabled(true);
		}

		// Back to mode 0, with the card and finger readings cleared, so a later dialog or screen
		// cannot pick up this login's id.
		DatabaseManager.fingerprintManager.mode = 0;
		DatabaseManager.fingerprintManager.matchedId = "";
		DatabaseManager.fingerprintManager.matchedName = "";
		DatabaseManager.cardInfo.id = "";
		DatabaseManager.cardInfo.name = "";
	}

	/** The dialog has already run (and ended) in the constructor. */
	@Override
	public void run() {
	}

	/** The IP address of this machine, "" when it cannot be found. */
	public static String fetchClientIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Whether a login from this IP address is allowed: addresses of the local network
	 * (loopback, link-local, private 10/8, 172.16/12, 192.168/16) and the company's own networks
	 * (203.0.113.*, 10.72.88.*, the same ones StationMenuSyncTask knows) are; other addresses are not.
	 * An address that could not be found ("") is not held against the user: the password still decides.
	 */
	static boolean isIpAllowed(String stationId, String userId, String password, String ip) {
		if (ip == null || ip.trim().length() == 0) {
			return true;
		}
		ip = ip.trim();
		// These prefixes pass without the address checks below.
		if (ip.startsWith("203.0.113.") || ip.startsWith("10.72.88.")) {
			return true;
		}
		try {
			// A literal address is parsed without a lookup. A name that cannot be resolved ends in
			// false.
			InetAddress address = InetAddress.getByName(ip);
			return address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
					|| address.isAnyLocalAddress();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Login with operator id and password: s_operator (xdata) row station_id = stationId, id = userId;
	 * its password column holds DbUtil.encode(id, password, false), which is decoded with the operator id
	 * as key and compared with the typed password (a value that does not decode is compared as it is).
	 * The grade column is stored the same way. Sets config.selectedStationId / selectedStationName
	 * (adminMode false) or config.selectedStationAddress (adminMode true, grade A only); they are left ""
	 * when the login fails.
	 */
	static void checkLogin(String stationId, String userId, String password, boolean adminMode) {
		// Cleared first so every early return leaves the result empty. Callers test
		// selectedStationId or selectedStationAddress, because selectedStationName is not reset
		// here.
		clearResult(adminMode);
		// The user id is trimmed but the password is not, so spaces in the password count.
		if (stationId == null || userId == null || password == null || userId.trim().length() == 0 || password.length() == 0) {
			return;
		}
		String[] operator = findOperator(stationId, userId.trim());
		if (operator == null) {
			return;
		}
		String stored = decodeColumn(operator[0], operator[1]);
		// A row whose password decodes to empty can never log in with a password.
		if (stored.length() == 0 || !stored.equals(password)) {
			return;
		}
		grant(operator, adminMode);
	}

	/**
	 * Login by health card or fingerprint: the id read (national id number) must be an operator id
	 * of the station in s_operator; no password is asked.
	 */
	static void checkLogin(String stationId, String cardId, boolean adminMode) {
		clearResult(adminMode);
		if (stationId == null || cardId == null || cardId.trim().length() == 0) {
			return;
		}
		String[] operator = findOperator(stationId, cardId.trim());
		if (operator == null) {
			return;
		}
		grant(operator, adminMode);
	}

	private static void clearResult(boolean adminMode) {
		if (adminMode) {
			DatabaseManager.config.selectedStationAddress = "";
		} else {
			DatabaseManager.config.selectedStationId = "";
		}
	}

	private static void grant(String[] operator, boolean adminMode) {
		// The grade is decoded with the same key, trimmed and upper-cased, so a stored "a " still
		// counts as A.
		String grade = decodeColumn(operator[0], operator[2]).trim().toUpperCase();
		if (adminMode) {
			// A non-A operator in admin mode leaves selectedStationAddress empty, which the caller
			// reads as a refusal.
			if (grade.equals(ADMIN_GRADE)) {
				DatabaseManager.config.selectedStationAddress = operator[0];
			}
		} else {
			DatabaseManager.config.selectedStationId = operator[0];
			DatabaseManager.config.selectedStationName = grade;
		}
	}

	/** { id, password, grade, name } of the operator, or null */
	private static String[] findOperator(String stationId, String userId) {
		Connection conn = DatabaseManager.getXdataConnection();
		if (conn == null) {
			return null;
		}
		String[] operator = null;
		PreparedStatement stmt = null;
		try {
			// Both keys are bound as parameters. Only the first matching row is used.
			stmt = conn.prepareStatement("select id,password,grade,name from s_operator where station_id=? and id=?");
			stmt.setString(1, stationId);
			stmt.setString(2, userId);
			ResultSet rs = stmt.executeQuery();
			if (rs.next()) {
				// Null columns become "" and all are trimmed, so decodeColumn gets "" for a
				// missing password or grade.
				operator = new String[] { nz(rs.getString(1)).trim(), nz(rs.getString(2)).trim(), nz(rs.getString(3)).trim(),
						nz(rs.getString(4)).trim() };
			}
			rs.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return operator;
	}

	/** a column of s_operator kept encoded with the operator id as key, as OperatorTableWindow writes it */
	private static String decodeColumn(String id, String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		try {
			String plain = DbUtil.decryptAes(id, value, false);
			if (plain != null) {
				return plain;
			}
		} catch (Exception e) {
		}
		return value;
	}

	/** items "station_id short_name" of s_station (xdata), ordered by station_id */
	private static String[] loadStations() {
		java.util.Vector<String> items = new java.util.Vector<String>();
		Connection conn = DatabaseManager.getXdataConnection();
		if (conn != null) {
			Statement stmt = null;
			try {
				stmt = conn.createStatement();
				// select * with a column count: the second column, when present, is used as the
				// short name.
				ResultSet rs = stmt.executeQuery("select * from s_station order by 1");
				int columns = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					String id = nz(rs.getString(1)).trim();
					String name = columns > 1 ? nz(rs.getString(2)).trim() : "";
					if (id.length() > 0) {
						// Rows with a blank id are dropped. An item without a name is just the id,
						// which the split on " " in the constructor still reads.
						items.addElement(name.length() > 0 ? id + " " + name : id);
					}
				}
				rs.close();
			} catch (Exception e) {
				System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
			} finally {
				try {
					stmt.close();
				} catch (Exception e) {
				}
			}
		}
		String current = DatabaseManager.config.currentStationId;
		// When nothing could be read, the current station id alone keeps the list from being
		// empty.
		if (items.size() == 0 && current != null && current.length() > 0) {
			items.addElement(current);
		}
		return items.toArray(new String[items.size()]);
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}

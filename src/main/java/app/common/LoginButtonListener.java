/*
 * Handles the login confirm button, for operator or admin logins depending on the admin flag. It
 * takes the station from the selected list entry, requires a non-empty password, checks the client
 * IP against the station rules and then calls checkLogin. Success is judged afterwards from
 * config: selectedStationId for operators, selectedStationAddress for admins. On success an
 * operator's station and grade are stored and the menu is loaded, a log line is written and the
 * dialog closes. Otherwise an error box is shown and the dialog stays open, except that an IP
 * rejection closes it.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

final class LoginButtonListener extends SelectionAdapter {
	private final Text tb1;
	private final Text tb2;
	private final boolean admin;

	private LoginDialog loginDialog;

	LoginButtonListener(LoginDialog loginDialog,Text parent1, Text parent2, boolean admin) {
		this.loginDialog = loginDialog;
		tb1 = parent1;
		tb2 = parent2;
		this.admin = admin;
	}

	public final void widgetSelected(SelectionEvent e) {
		String stationName = null;
		String stationId = null;
		String stationPassword = null;
		String grade = null;
		String ip = null;

		boolean permit = false;

		// Nothing happens when no entry is selected in the operator list.
		if (loginDialog.operatorList.getSelection().length > 0) {
			// The entry's text up to the first space is the station name, e.g. "S01 Front" gives
			// "S01".
			stationName = loginDialog.operatorList.getSelection()[0].split(" ")[0];
			stationId = stationName;

			stationPassword = tb1.getText();
			if (stationPassword.length() == 0) {
				final MessageBox mb = new MessageBox(this.loginDialog.dialog, SWT.ICON_ERROR | SWT.OK);
			    mb.setMessage("密碼長度不能等於零");
			    mb.open();
			    return;
			}

			// Fetches and caches the client IP only when none is stored yet, so later logins reuse
			// the same value.
			if (DatabaseManager.config.statusMessage.length() == 0) {
				ip = LoginDialog.fetchClientIp();
				DatabaseManager.config.statusMessage = ip;
			}

			ip = DatabaseManager.config.statusMessage;

			// An IP rejection closes the whole dialog instead of allowing another attempt.
			if (!LoginDialog.isIpAllowed(stationId, tb2.getText(), tb1.getText(), ip)) {
				final MessageBox mb = new MessageBox(this.loginDialog.dialog, SWT.ICON_ERROR | SWT.OK);
			    mb.setMessage("您的網路IP " + ip + " 不符合使用規則");
			    mb.open();

				this.loginDialog.dialog.close();
			  return;
			}

			LoginDialog.checkLogin(stationName, tb2.getText(), stationPassword, admin);

			// && binds tighter than ||, so this reads as (operator and station id set) or (admin
			// and station address set).
			if (!admin && DatabaseManager.config.selectedStationId.length() > 0 ||
					admin && DatabaseManager.config.selectedStationAddress.length() > 0) {
				if (!admin) {
					// The station id and grade are stored before loadMenu is called.
					grade = loginDialog.gradeList.getSelection()[0];

					DatabaseManager.config.setCurrentStationId(stationId);
					DatabaseManager.config.reportType = grade;
					DatabaseManager.menuLoader.loadMenu();
				}

				permit = true;
			}
			else {
				MessageBox mb = new MessageBox(this.loginDialog.dialog, SWT.ICON_ERROR | SWT.OK);
			    mb.setMessage("通行碼錯誤");
			    mb.setText("");
			    mb.open();
			}

			if (permit) {
				if (admin) {
					SqlUtil.writeLog("登錄高級管理員密碼");
				}
				else {
					SqlUtil.writeLog("進入系統");
				}

				this.loginDialog.dialog.close();
			} // if (permit)
		}
	} // widgetSelected(SelectionEvent e)
}

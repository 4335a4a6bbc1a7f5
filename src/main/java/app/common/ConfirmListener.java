/*
 * Confirm-button handler for the license dialog. On a matching code it writes an encrypted key
 * file and sets offline mode. On a mismatch it shows an error and counts the attempt, exiting
 * after three failures.
 */
package app.common;

import java.io.BufferedWriter;
import java.io.FileWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

import app.editor.DbUtil;

final class ConfirmListener extends SelectionAdapter {
	private LicenseChecker owner; 
	private final Text codeText;
	private final String prefix;
	private final String filename;
	
	// constructor
	ConfirmListener(LicenseChecker user, Text text, String prefix0, String filename0) {
		super();
		owner = user;
		codeText = text;
		prefix = prefix0;
		filename = filename0;
	}
	
	public final void widgetSelected(SelectionEvent se) {
		String passwd = codeText.getText();
		String licenseCode2 = AppContext.config.getSecret()+AppContext.config.getSecret();
		
		// The suffix alone has length 2, so the length check rejects an empty or one-character
		// entry.
		String inLicense = passwd+"==";
		if (inLicense.length() > 3 && (inLicense.equals(owner.licenseCode) || inLicense.equals(licenseCode2+"=="))) { 
			try {
				// The key file holds the prefix, an expiry 1000 days ahead and the license code,
				// joined by "@@", which is the separator LicenseChecker splits on when it reads
				// the file back.
				String plain = prefix+"@@"+DbUtil.dateOffsetFromToday(1000)+"@@"+owner.licenseCode;
				String encrypted = DbUtil.encryptAes(owner.cipherKey, plain, false);				
				BufferedWriter bw = new BufferedWriter(new FileWriter(filename, false));				
				bw.write(encrypted);
				bw.newLine();
				bw.flush();
				bw.close();
				AppContext.config.offline = true;
			} catch (Exception e) {}			
			owner.dialog.close();
		} else { 
			MessageBox msgBox = new MessageBox(owner.dialog, SWT.ICON_ERROR | SWT.OK);
			msgBox.setMessage("授權密碼錯誤");
			msgBox.setText("");
			msgBox.open();
			owner.failedAttempts++;
			// The counter lives on the LicenseChecker, so it persists across clicks.
			if (owner.failedAttempts >= 3) {
				AppContext.closeAllConnections();
				System.exit(0);			
				owner.dialog.close();	
			}
		}
	}
}

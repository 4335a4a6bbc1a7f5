/*
 * License gate run when constructed. It derives the expected code by encrypting the product id,
 * then reads a key file under the base directory. A valid key sets offline mode and returns at
 * once. Otherwise it disables the parent, shows a code-entry dialog handled by CancelListener and
 * ConfirmListener, and pumps events until that dialog is disposed. The dialog and counter fields
 * are package-visible so those listeners can use them.
 */
package app.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.editor.DbUtil;

// 授權登入
public final class LicenseChecker extends Thread implements Runnable{	
	/**
	 * This stays empty if encryption throws.
	 */
	String licenseCode = "";
	private String productId = "sli";
	
	// encryption key
	String cipherKey = "ENCRYPTION_KEY_PLACEHOLDER";
	
	Shell dialog; 
	private Display display;
	private Button cancel, confirmButton;
	/**
	 * ConfirmListener increments this on each wrong code; the third failure ends the process.
	 */
	int failedAttempts = 0;
	
	// constructor
	public LicenseChecker (Shell parent) {		
		try {
			licenseCode = DbUtil.encryptAes(cipherKey, productId, false).toUpperCase();
		} catch (Exception e) {}
		
		System.err.println(productId);
			
		String volSerial = getVolumeSerial();
		// create key directory
		if (!new File(AppContext.config.baseDir+productId).exists()) {
			new File(AppContext.config.baseDir+productId).mkdirs();
		}
		
		String filename = AppContext.config.baseDir+productId+File.separator+"sli.key";
		// A missing file goes straight to the dialog.
		if (!new File(filename).getAbsoluteFile().exists()) {
		} else {
			String encrypted = "";
			try {
				BufferedReader br = new BufferedReader(new FileReader(filename));		
				String line;
				// Only the first line is used, trimmed.
				while ((line=br.readLine()) != null) {
					encrypted = line.trim();
					break;
				}
				br.close();
			} catch (Exception e) {}

			try {	
				String plain = DbUtil.decryptAes(cipherKey, encrypted, false);
				String[] pairs = plain.split("@@");
				// The fields are prefix, expiry and license code; the expiry is compared to
				// today's date as strings, so an earlier-sorting value counts as expired.
				if (pairs.length != 3 || !pairs[0].contains(volSerial) || pairs[1].compareTo(DbUtil.getDate()) < 0 || !pairs[2].equals(licenseCode)) {
				} else {
					// On a valid key the dialog is skipped and the parent is never disabled.
					AppContext.config.offline = true;
					return;
				}
			} catch (Exception e) {}
		}
		
		parent.setEnabled(false);		
		try {
			display = Display.getDefault();
			dialog = new Shell(parent, SWT.BORDER | SWT.CLOSE);
			Monitor[] mntr = display.getMonitors();
			final int width = 400, height = 250;
		    dialog.setSize(width, height);		
			// This centres the dialog on the first monitor; Math.max pins it to the left/top edge
			// when the monitor is smaller than 400x250. For example, a 1920x1080 monitor at the
			// origin gives x=760 and y=415.
			int 
				x = mntr[0].getBounds().x+Math.max(0, (mntr[0].getBounds().width-width)/2), 
				y = mntr[0].getBounds().y+Math.max(0, (mntr[0].getBounds().height-height)/2);
			dialog.setBounds(x, y, width, height);		
			dialog.setBackground(new Color(display, new RGB(255, 128, 128)));
			dialog.setText("產生授權key值");
			Label label = new Label(dialog, SWT.CENTER);
			label.setText("授權密碼");
			label.setBounds(20, 50, 100, 30);
			label.setFont(AppContext.taskRunnerB.getBoldFont(14));
			label.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			label.setBackground(dialog.getBackground());
			
			final Text codeText = new Text(dialog, SWT.SINGLE | SWT.BORDER);	
			codeText.setBounds(150, 50, 230, 30);	
			codeText.setTextLimit(25);
			codeText.setFont(AppContext.taskRunnerB.getBoldFont(13));
			codeText.setEchoChar('*');		
			
			// 按鈕
			cancel = new Button(dialog, 2057);
			cancel.setBounds(30, 160, 100, 30);
			cancel.setFont(AppContext.taskRunnerB.getBoldFont(14));
			cancel.setText("取消");
			cancel.setImage(AppContext.taskRunnerA.getImageByName("Hand_right"));
			cancel.setCursor(new Cursor(display, SWT.CURSOR_HAND));
			cancel.addSelectionListener(new CancelListener(this));
			
			// 確認
			confirmButton = new Button(dialog, 2057);
			confirmButton.setBounds(260, 160, 100, 30);
			confirmButton.setFont(AppContext.taskRunnerB.getBoldFont(14));
			confirmButton.setText("確認");
			confirmButton.setImage(AppContext.taskRunnerA.getImageByName("Hand_right"));
			confirmButton.setCursor(new Cursor(display, SWT.CURSOR_HAND));
			confirmButton.addSelectionListener(new ConfirmListener(this, codeText, volSerial, filename));		
			dialog.addShellListener(new ShellCloseListener(this));		
			dialog.setActive();
			dialog.open();
						
			codeText.setFocus();			
			// The constructor blocks here until the dialog is disposed; cancel or three failures
			// exit the process instead.
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
			}			
		} catch (Exception e0) {try {dialog.close();} catch (Exception e) {}}		
		// The parent is re-enabled on every path that reaches here, including after an exception
		// while building the dialog.
		parent.setEnabled(true);
	}

	/**
	 * Runs the Windows vol command and keeps the line carrying the serial label, with the label
	 * and spaces stripped. When nothing is read, a fixed fallback is returned. The result is the
	 * prefix a key file must contain.
	 */
	private static String getVolumeSerial() {
		String serial = "";
			
		try {
			Process proc = new ProcessBuilder("cmd", "/c", "vol").start();
			InputStream inpStrm = proc.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(inpStrm));
			String line;
			while ((line=br.readLine()) != null) {
				if (line.contains("磁碟區序號:")) {
					serial = line.replace("磁碟區序號:", "").replace(" ", "").trim();
					break;
				}
			}
		} catch (Exception e) {}
		
		if (serial.length() == 0) return "9758";		
		return "";
	}	
}

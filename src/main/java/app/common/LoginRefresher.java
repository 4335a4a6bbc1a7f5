/*
 * Runs every second on the SWT display thread, mirroring the shared card-reader and fingerprint
 * status into the login dialog. Once an id and name are known and an operator entry is selected,
 * it calls LoginDialog.checkLogin and reads the outcome from the shared config. On success it
 * stores the station and grade, writes a log entry, stops its timer and closes the dialog. On
 * failure it shows an error box and clears both identity sources, so a new scan is awaited.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

final class LoginRefresher
        implements Runnable {
    /**
     * Dialog whose shell, display and labels are read on every tick.
     */
    private LoginDialog window;
    
    /**
     * Decides which config field means success and which log text is written; in admin mode no
     * station or grade is stored.
     */
    private final boolean adminMode;
    
    LoginRefresher(LoginDialog dialog, boolean mode) {
        this.window = dialog;
        this.adminMode = mode;
    }
    
    @Override
    public final void run() {
        // A disposed shell's widgets can no longer be used, so timerExec with -1 cancels any
        // pending run of this task, and returning without rescheduling ends the loop.
        if (this.window.dialog.isDisposed()) {
            try { 
                this.window.display.timerExec(-1, this);
            } catch (Exception ex) { /* ignored */ }
            return;
        }
        
        final CardInfo cardInfo = DatabaseManager.cardInfo;
        
        //An instance of the class FingerprintManager:
        final FingerprintManager fingerprint = DatabaseManager.fingerprintManager;
        
        this.window.operatorLabel.setText(cardInfo.status);
        this.window.stationLabel.setText(fingerprint.statusMessage);
        
        String id = cardInfo.id;
        String name = cardInfo.name;
        
        // A card read takes precedence; the fingerprint match is only consulted when the card id
        // or name is empty. The one-second sleep blocks the UI thread while the identity is
        // displayed.
        if (id.length() > 0 && name.length() > 0) {
            this.window.errorLabel.setText(id);
            this.window.infoLabel.setText(name);
            
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {;}
        } 
        // If a card info does not exist, check whether if 
        // a fingerprint exist:
        else {
            // If these are empty too, the login check below is skipped for this tick.
            id = fingerprint.matchedId;
            name = fingerprint.matchedName;
            
            if (id.length() > 0 && name.length() > 0) {
                this.window.errorLabel.setText(id);
                this.window.infoLabel.setText(name);
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {;}
            }
        }
        
        if (id.length() > 0 && name.length() > 0 
                && this.window.operatorList.getSelection().length > 0) {
            // The station id is the first space-separated token of the selected entry, e.g. "S01
            // Main" gives "S01".
            final String[] infos = this.window.operatorList.getSelection()[0].split(" ");
            final String stationId = infos[0];
            
            LoginDialog.checkLogin(stationId, id, this.adminMode);
            
            // checkLogin reports success through config: the station id in normal mode, the
            // station address in admin mode.
            if ((!this.adminMode && DatabaseManager.config.selectedStationId.length() > 0) 
                    || (this.adminMode && DatabaseManager.config.selectedStationAddress.length() > 0)) {
                
                if (!this.adminMode) {
                    final String grade = this.window.gradeList.getSelection()[0];
                    DatabaseManager.config.setCurrentStationId(stationId);
                    DatabaseManager.config.reportType = grade;
                }
                
                if (this.adminMode) SqlUtil.writeLog("登錄高級管理員密碼");
                else SqlUtil.writeLog("進入系統");
                try {
                    // Cancel the pending timer before closing, so this task does not fire against
                    // a closed shell.
                    this.window.display.timerExec(-1, this);
                } catch (Exception ex) {
                    ;
                }
                this.window.dialog.close();
                return;
            }
            
            final MessageBox box = new MessageBox(this.window.dialog, SWT.ICON_ERROR | SWT.OK);
            box.setMessage("使用者 :" + id + " " + name + "\n\n無權限操作系統");
            box.setText(String.valueOf(id) + name);
            box.open();
            // Clearing both sources keeps the rejected identity from retriggering the check and
            // the box on the next tick.
            DatabaseManager.cardInfo.id = "";
            DatabaseManager.cardInfo.name = "";
            DatabaseManager.fingerprintManager.matchedId = "";
            DatabaseManager.fingerprintManager.matchedName = "";
            this.window.errorLabel.setText("");
            this.window.infoLabel.setText("");
        }
        
        // Refreshed again because checkLogin or the reset may have changed the status; text
        // containing "無" turns red.
        this.window.operatorLabel.setText(DatabaseManager.cardInfo.status);
        if (this.window.operatorLabel.getText().contains("無")) {
            this.window.operatorLabel.setForeground(this.window.display.getSystemColor(SWT.COLOR_RED));
        } else {
            this.window.operatorLabel.setForeground(this.window.display.getSystemColor(SWT.COLOR_DARK_BLUE));
        }
        
        this.window.stationLabel.setText(DatabaseManager.fingerprintManager.statusMessage);
        if (this.window.stationLabel.getText().contains("無")) {
            this.window.stationLabel.setForeground(this.window.display.getSystemColor(SWT.COLOR_RED));
        } else {
            this.window.stationLabel.setForeground(this.window.display.getSystemColor(SWT.COLOR_DARK_BLUE));
        }
        
        // Reschedules itself, so polling continues until the shell is disposed or a login
        // succeeds.
        this.window.display.timerExec(1000, this);
    }
}

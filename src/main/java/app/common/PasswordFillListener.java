/*
 * Opens a virtual keyboard for the password field on button press, then copies text from the
 * shared queryState into the field. The keyboard runs on a new thread, and the copy happens
 * straight after it starts, reading whatever queryState holds at that moment. The string "null"
 * leaves the field unchanged.
 */
package app.common;

import app.menu.VirtualKeyboardDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

final class PasswordFillListener extends SelectionAdapter {
	private final Text textField;
	private LoginDialog loginDialog;

	PasswordFillListener(LoginDialog loginDialog,Text parent) {
		this.loginDialog = loginDialog;
		this.textField = parent;
	}

	public final void widgetSelected(SelectionEvent e) {
		  // open the virtual keyboard in its own thread
      new Thread(new VirtualKeyboardDialog(this.loginDialog.dialog,this.loginDialog.passwordLabel.getText(), this.textField.getText(), 12, true, false)).start();
    String temp = DatabaseManager.queryState.getText();
  	if(!temp.equals("null")){
  		 this.textField.setText(temp);
  	}
	}
}

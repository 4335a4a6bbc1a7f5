/*
 * Validates the two fields of an IdInputDialog on confirm. It checks their lengths and asks
 * queryName for a matching name. On success it stores id and name through HealthCardDialog's
 * setters and closes the dialog; otherwise it shows an error box and leaves the dialog open.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ConfirmListener2 extends SelectionAdapter {

    private IdInputDialog owner;

    ConfirmListener2(IdInputDialog dialog) {
        owner = dialog;
    }

    public final void widgetSelected(SelectionEvent event) {
        String id = owner.fields[0].getText();
        String birthday = owner.fields[1].getText();
        String name = "";

        // Stops before any database lookup unless the id is exactly 10 characters and the birthday
        // exactly 4; queryName repeats the same check.
        if (id.length() != 10 || birthday.length() != 4) {
            MessageBox messageBox;
            (messageBox = new MessageBox(owner.dialog, SWT.OK | SWT.ICON_ERROR)).setMessage("輸入資料長度錯誤");
            messageBox.setText("");
            messageBox.open();
            return;
        }

        // An empty name means no row matched or the birthday digits differed, so the dialog stays
        // open.
        if ((name = IdInputDialog.queryName(id, birthday)).length() > 0) {
            HealthCardDialog.setCachedCode(id);
            HealthCardDialog.setCachedSerial(name);
            owner.dialog.close();
            return;
        }

        MessageBox messageBox;
        (messageBox = new MessageBox(owner.dialog, SWT.OK | SWT.ICON_ERROR)).setMessage("資料錯誤");
        messageBox.setText("");
        messageBox.open();
    }
}

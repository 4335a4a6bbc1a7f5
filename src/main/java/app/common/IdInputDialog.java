/*
 * Builds and runs a blocking input dialog for a 10-character id and a 4-digit birthday, centered
 * on the first monitor, with the parent shell disabled meanwhile. The constructor creates one row
 * per field spec and wires InputFormatFilter, FieldKeyListener and KeyboardButtonListener to each
 * field and CancelListener2 and ConfirmListener2 to the buttons. It then runs its own event loop
 * until the shell is disposed. ConfirmListener2 calls the static queryName, which looks up an
 * employee by station and id and compares birthday digits; the static stationId is shared by the
 * constructor and queryName.
 */
package app.common;

import imaging.PixelBuffer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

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
import org.eclipse.swt.widgets.Text;

public final class IdInputDialog extends Thread implements Runnable {
  private Display display;
  Shell dialog;
  private Button cancelButton;
  Button confirmButton;
  private Group inputGroup;
  private Group buttonGroup;
  /**
   * Indexed like the field specs, 0 for the id and 1 for the birthday; the listener classes read
   * and focus fields by these indexes.
   */
  Text[] fields;
  private static String stationId;

  public IdInputDialog(Shell parentShell, String parentTaxId) {
    new PixelBuffer();

    Vector vector = new Vector();

    // Clears the values ConfirmListener2 sets on success, so after the constructor returns they
    // are empty unless a name was found.
    HealthCardDialog.cachedCode = "";
    HealthCardDialog.cachedSerial = "";
    // stationId starts as HealthCardDialog.cardNumber and becomes the dialog title; queryName may
    // replace it with the configured company code.
    IdInputDialog.stationId = HealthCardDialog.cardNumber;

    // Each entry: label text, text limit, input format, initial value
    vector.addElement(new String[]{
            "身份證號(10碼)",
            "10",
            "upper",
            parentTaxId
    });
    // Its format string lists the allowed characters, so InputFormatFilter accepts only digits
    // typed one at a time.
    vector.addElement(new String[]{
            "出生月日(4碼)",
            "4",
            "0123456789",
            ""
    });

    // The parent stays disabled until the event loop below ends and is re-enabled at the end, also
    // after any Exception caught below.
    parentShell.setEnabled(false);

    try {
      display = Display.getDefault();

      dialog = new Shell(parentShell, SWT.BORDER | SWT.CLOSE);
      Monitor[] monitors;
      // Only the first monitor reported is used for centering.
      Monitor primaryMonitor = ((monitors = display.getMonitors())[0]);

      dialog.setSize(520, 380);
      dialog.setLayout(new GridLayout(1, false));
      // Math.max keeps the shell at the monitor's left or top edge when the monitor is smaller
      // than it; a 1920-wide monitor at x 0 gives x = (1920 - 520) / 2 = 700.
      int x = primaryMonitor.getBounds().x + Math.max(0, (primaryMonitor.getBounds().width - 520) / 2);
      int y = primaryMonitor.getBounds().y + Math.max(0, (primaryMonitor.getBounds().height - 380) / 2);
      dialog.setBounds(x, y, 520, 380);
      dialog.setBackground(new Color(display, new RGB(0, 0, 255)));
      dialog.setText(stationId);

      Composite composite = new Composite(dialog, SWT.NONE);

      composite.setLayoutData(new GridData(GridData.FILL_BOTH));
      composite.setLayout(new GridLayout(1, true));

      // Replaces the layout set just above; both give a single column.
      GridLayout gridLayout = new GridLayout();
      gridLayout.numColumns = 1;
      composite.setLayout(gridLayout);

      this.inputGroup = new Group(composite, SWT.NONE);
      // Three columns per row, filled in order by the loop: label, text field, keyboard button.
      this.inputGroup.setLayout(new GridLayout(3, false));
      this.inputGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      this.inputGroup.setText("");
      this.inputGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree1"));

      this.fields = new Text[vector.size()];

      for (int i = 0; i < vector.size(); i++) {
        String[] fieldSpec;
        String title = (fieldSpec = (String[]) vector.get(i))[0];

        // A non-numeric limit throws here, and the catch below then closes the dialog.
        int textLimit = Integer.valueOf(fieldSpec[1]);
        String format = fieldSpec[2];

        Label label;
        (label = new Label(this.inputGroup, SWT.RIGHT)).setText(title);
        label.setFont(DatabaseManager.fontRegistry.getFont(14));
        label.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

        this.fields[i] = new Text(this.inputGroup, SWT.SINGLE | SWT.BORDER);
        this.fields[i].setTextLimit(textLimit);
        this.fields[i].setFont(DatabaseManager.fontRegistry.getFont(14));
        this.fields[i].setText(fieldSpec[3]);
        this.fields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

        // The birthday field echoes '*' instead of its digits.
        if (i == 1) {
          this.fields[i].setEchoChar('*');
        }

        Button button;
        (button = new Button(this.inputGroup, SWT.PUSH)).setFont(DatabaseManager.fontRegistry.getFont(13));
        button.setImage(DatabaseManager.imageRegistry.getImageByName("Keyboard32x24"));
        button.setCursor(new Cursor(display, SWT.CURSOR_HELP));
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        // The button gets its row index and limit so the keyboard result goes back into the
        // matching field.
        button.addSelectionListener(new KeyboardButtonListener(this, label, i, textLimit));

        FieldKeyListener fieldKeyListener = new FieldKeyListener(this, i, vector);

        // The verify filter rewrites or blocks typed text; the key listener only moves focus.
        InputFormatFilter inputFormatFilter = new InputFormatFilter(this, format);

        this.fields[i].addVerifyListener(inputFormatFilter);

        this.fields[i].addKeyListener(fieldKeyListener);
      }

      this.buttonGroup = new Group(composite, SWT.NONE);
      this.buttonGroup.setLayout(new GridLayout(2, false));
      this.buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
      this.buttonGroup.setText("");
      this.buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree2"));

      cancelButton = new Button(this.buttonGroup, SWT.BORDER | SWT.PUSH | SWT.BOLD);

      cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      cancelButton.setFont(DatabaseManager.fontRegistry.getFont(14));
      cancelButton.setText("取消");
      cancelButton.setImage(DatabaseManager.imageRegistry.getImageByName("Hand_right"));
      cancelButton.setCursor(new Cursor(display, SWT.CURSOR_HAND));
      cancelButton.addSelectionListener(new CancelListener2(this));

      confirmButton = new Button(this.buttonGroup, SWT.BORDER | SWT.PUSH | SWT.BOLD);

      confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      confirmButton.setFont(DatabaseManager.fontRegistry.getFont(14));
      confirmButton.setText("確認");
      confirmButton.setImage(DatabaseManager.imageRegistry.getImageByName("Hand_right"));
      confirmButton.setCursor(new Cursor(display, SWT.CURSOR_HAND));
      confirmButton.addSelectionListener(new ConfirmListener2(this));

      dialog.setActive();
      dialog.open();

      // When the id arrives prefilled with all 10 characters, focus goes straight to the birthday
      // field.
      if (fields[0].getText().length() == 10) {
        fields[1].setFocus();
      }

      // Runs events on this thread until cancel, confirm or the close box closes the shell, so the
      // constructor returns only after the dialog is gone.
      while (!dialog.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception e) {
      // Any setup exception closes the dialog; a second failure, such as dialog still being null,
      // is ignored.
      try {
        dialog.close();
      } catch (Exception e2) {
      }
    }

    parentShell.setEnabled(true);
  }

  /**
   * Returns the name of the employee whose station and id match and whose stored birthday, with
   * slashes removed, ends with the 4 given digits. Wrong lengths, no match or any exception give
   * an empty string.
   */
  static String queryName(String id, String birthday) {

    String name = "";

    // A 5-character company code overrides stationId for this and every later lookup, since the
    // field is static.
    if (DatabaseManager.config.companyCode.length() == 5) {
      stationId = DatabaseManager.config.companyCode;
    }

    if (id.length() != 10 || birthday.length() != 4) {
      return name;
    }

    PreparedStatement statement = null;

    try {
      // Binds station then id; only the first matching row is checked.
      statement = DatabaseManager.getSalaryConnection()
              .prepareStatement("select * from m_employee_l where station_id=? and id=?");
      statement.setString(1, stationId);
      statement.setString(2, id);

      ResultSet resultSet = statement.executeQuery();

      if (resultSet.next()) {
        // For example, a stored 1980/05/17 becomes 19800517, which ends with the input 0517.
        String birthdayDigits = resultSet.getString("birthday").replace("/", "");

        if (birthdayDigits.endsWith(birthday)) {
          name = resultSet.getString("name");
        }

      }

      resultSet.close();
    } catch (Exception e) {

      String className = SqlUtil.getClassName();
      // Logs class and method name with the exception instead of rethrowing, so callers see only
      // an empty name.
      System.err.println(className + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
    } finally {
      try {
        // statement is null if getting the connection or preparing failed; the resulting exception
        // is swallowed here.
        statement.close();
      } catch (Exception e) {
      }
    }
    return name;
  }

}

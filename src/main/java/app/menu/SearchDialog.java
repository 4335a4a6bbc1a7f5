/*
 * Builds and runs a modal search-criteria window with one line per row definition: an enable
 * checkbox, a field label, an operator choice, a value field and a lookup button. The constructor
 * does all the work and returns only after the window is disposed, with the parent disabled
 * meanwhile. The per-row widgets are kept in arrays indexed like rows and exposed by package
 * access to the listeners created here.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import imaging.PixelBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class SearchDialog extends Thread implements Runnable {

  private Display display;
  Shell shell;
  private Cursor cursor;
  PixelBuffer painter;
  private Group criteriaGroup;
  private Group buttonGroup;
  /**
   * checkButtons, operatorCombos and valueTexts are parallel to rows: element i of each belongs to
   * row i.
   */
  Button[] checkButtons;
  Combo[] operatorCombos;
  Text[] valueTexts;
  private Button cancelButton;
  private Button confirmButton;
  /**
   * Row definitions as String arrays: 0 data type, 2 field label, 4 maximum length, 6 input
   * format, 7 enabled flag, 8 operator, 9 value.
   */
  Vector rows;

  public SearchDialog(Shell parent, String tabName, Vector rows) {
    painter = new PixelBuffer();
    this.rows = rows;
    // With no rows, nothing is built and the parent stays enabled.
    if (rows.size() == 0)
      return;
    parent.setEnabled(false);
    try {
      display = Display.getDefault();
      shell = new Shell(parent, SWT.CLOSE);
      cursor = new Cursor(display, SWT.CURSOR_HAND);
      Monitor[] monitors = display.getMonitors();
      // The window grows with the row count: five rows give 290 + 5 * 28 = 430 pixels.
      int height = 290 + rows.size() * 28;
      shell.setLayout(new GridLayout(1, false));
      shell.setSize(700, height);
      int X = monitors[0].getBounds().x
          + Math.max(0, (monitors[0].getBounds().width - 700) / 2);
      // Shifts the centered position up by half the height and keeps at least 10 pixels from the
      // top: on a 1080-high monitor at y 0, a 430-high window gets Y = 0 - 215 + 325 = 110.
      int Y = monitors[0].getBounds().y - height / 2
          + Math.max(0, (monitors[0].getBounds().height - height) / 2);
      if (Y < 10)
        Y = 10;
      shell.setBounds(X, Y, 700, height);
      shell.setBackground(new Color(display, new RGB(255, 128, 64)));
      shell.setText("搜尋設定視窗");

      Composite composite = new Composite(shell, SWT.NONE);
      composite.setLayoutData(new GridData(GridData.FILL_BOTH));
      composite.setLayout(new GridLayout(1, false));

      criteriaGroup = new Group(composite, SWT.NONE);
      GridLayout attrListLayout = new GridLayout();
      attrListLayout.numColumns = 1;
      composite.setLayout(attrListLayout);
      // Five columns match the five widgets added per row, so each row fills one grid line.
      criteriaGroup.setLayout(new GridLayout(5, false));
      criteriaGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      criteriaGroup.setText("");
      criteriaGroup.setBackground(new Color(display, new RGB(255, 255, 208)));
      criteriaGroup.addPaintListener(new YellowGradientPainter(this));

      checkButtons = new Button[rows.size()];
      operatorCombos = new Combo[rows.size()];
      valueTexts = new Text[rows.size()];

      for (int i = 0; i < rows.size(); i++) {
        String[] attr = (String[]) rows.get(i);

        String fieldName = attr[2];
        String dataType = attr[0];
        // A non-numeric length throws here; the catch below prints it, and the window is never
        // opened.
        int length = Integer.valueOf(attr[4]).intValue();

        String dataFormat = attr[6];
        // Only a flag of y, in either case, starts the row checked.
        boolean check = attr[7].toLowerCase().equals("y") ? true : false;
        String operator = attr[8];
        String value = attr[9];
        // An empty stored value is replaced by a default for the data type, such as the current
        // date, time or month; other types keep an empty value.
        if (value.length() == 0) {
          if (dataType.equals("date"))
            value = DbUtil.getDate();
          else if (dataType.equals("date_tw"))
            value = DbUtil.getRocDate();
          else if (dataType.equals("time"))
            value = DbUtil.getTime();
          else if (dataType.equals("date_time"))
            value = DbUtil.getDateTime();
          else if (dataType.equals("month"))
            value = DbUtil.getDate().replace("/", "").substring(0, 6);
          else if (dataType.equals("month_tw")) {
            value = DbUtil.rocYearMonth();
          } else if (dataType.equals("shift")) {
            // Appends "_1" to the getRocDate result.
            value = DbUtil.getRocDate() + "_1";
          } else {
            value = "";
          }
        }

        checkButtons[i] = new Button(criteriaGroup, SWT.CHECK);
        checkButtons[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
            false, 1, 1));
        checkButtons[i].setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        checkButtons[i].setSelection(check);
        checkButtons[i].setCursor(cursor);
        Label label = new Label(criteriaGroup, SWT.RIGHT);
        label.setText(fieldName);
        label.setFont(DatabaseManager.fontRegistry.getFont(12));
        label.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1,
            1));
        operatorCombos[i] = new Combo(criteriaGroup, SWT.READ_ONLY);
        operatorCombos[i].setText(operator);
        // The read-only combo offers seven single-character operators; the stored operator is
        // selected only when it matches one exactly, otherwise nothing is selected.
        operatorCombos[i].setTextLimit(1);
        operatorCombos[i]
            .setFont(DatabaseManager.fontRegistry.getFont(12));
        String[] items = {"=", "%", "<", "\u2266", ">", "\u2267", "\u2260"};
        operatorCombos[i].setItems(items);
        operatorCombos[i].setBackground(display
            .getSystemColor(SWT.COLOR_YELLOW));
        operatorCombos[i].setForeground(display
            .getSystemColor(SWT.COLOR_DARK_MAGENTA));
        for (int j = 0; j < operatorCombos[i].getItemCount(); j++) {
          if (operatorCombos[i].getItem(j).equals(operator)) {
            operatorCombos[i].select(j);
            break;
          }
        }
        valueTexts[i] = new Text(criteriaGroup, SWT.SINGLE | SWT.BORDER);
        valueTexts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
            false, 1, 1));
        valueTexts[i].setFont(DatabaseManager.fontRegistry.getFont(12));
        valueTexts[i].setEnabled(true);
        // The value field's limit comes from the row's length element.
        valueTexts[i].setTextLimit(length);
        valueTexts[i].setText(value);

        Button buttonSel = new Button(criteriaGroup, SWT.BORDER | SWT.PUSH | SWT.BOLD);
        buttonSel.setFont(DatabaseManager.fontRegistry.getFont(10));
        buttonSel.setImage(DatabaseManager.imageRegistry.getImageByName("Calendar"));
        buttonSel.setCursor(new Cursor(display, SWT.CURSOR_HELP));
        buttonSel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,
            false, 1, 1));
        // The lookup listener receives the data type, the button itself, the row index and the tab
        // name.
        buttonSel.addSelectionListener(new LookupButtonListener(this, dataType,
            buttonSel, i, tabName));
        // Rows without a data type keep the button's grid cell but hide the button.
        if (dataType.length() == 0)
          buttonSel.setVisible(false);
        // Each value field gets a verify listener built from the row's input format.
        TextFormatFilter textFormatFilter = new TextFormatFilter(this,
            dataFormat);
        valueTexts[i].addVerifyListener(textFormatFilter);
      }

      // The button group sits on the shell below the criteria composite, with two columns for
      // cancel and confirm.
      buttonGroup = new Group(shell, SWT.NONE);
      buttonGroup.setLayout(new GridLayout(2, false));
      buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
      buttonGroup.setBackground(new Color(display, new RGB(0, 116, 168)));


      cancelButton = new Button(buttonGroup, SWT.PUSH);
      cancelButton.setFont(DatabaseManager.fontRegistry.getFont(11));
      cancelButton.setText("取消");
      cancelButton.setCursor(cursor);
      cancelButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
      cancelButton.addSelectionListener(new CancelListener(this));

      confirmButton = new Button(buttonGroup, SWT.PUSH);
      confirmButton.setFont(DatabaseManager.fontRegistry.getFont(11));
      confirmButton.setText("確認");
      confirmButton.setCursor(cursor);
      confirmButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
      confirmButton.addSelectionListener(new ConfirmListener(this));

      shell.setActive();
      shell.open();
      while (!shell.isDisposed())
        if (!display.readAndDispatch())
          display.sleep();
    } catch (Exception ex) {
      // Any failure is printed and swallowed, so the parent is still enabled again.
      System.err.println(ex);
    }
    parent.setEnabled(true);
  }

}

package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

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

// 範圍載入視窗, 每個欄位: 是否使用 + 起始值 ~ 結束值
// 每列: [0] 類型 [2] 顯示名稱 [4] 長度 [10] Y/N [11] 起始值 [12] 結束值
public final class DataLoadTask extends Thread implements Runnable {

  private Display display;
  Shell shell;
  private Cursor cursor;
  private Group rangeGroup;
  private Group buttonGroup;
  Button[] checkButtons;
  Text[] fromTexts;
  Text[] toTexts;
  private Button cancelButton;
  private Button confirmButton;
  Vector rows;

  public DataLoadTask(Shell parent, String tabName, Vector rows) {
    this.rows = rows;
    // With no rows, no window opens and queryState is not touched.
    if (rows.size() == 0)
      return;
    // The constructor blocks: the parent stays disabled while this window's own event loop runs,
    // until a button closes the shell.
    parent.setEnabled(false);
    try {
      display = Display.getDefault();
      shell = new Shell(parent, SWT.CLOSE);
      cursor = new Cursor(display, SWT.CURSOR_HAND);
      Monitor[] monitors = display.getMonitors();
      // Each row adds 28 pixels to a 290 base, capped at the primary monitor height; 10 rows give
      // 570.
      int height = 290 + rows.size() * 28;
      if (height > monitors[0].getBounds().height)
        height = monitors[0].getBounds().height;
      shell.setLayout(new GridLayout(1, false));
      shell.setSize(700, height);
      // The window is centered on the primary monitor, and Y is kept at least 10.
      int X = monitors[0].getBounds().x
          + Math.max(0, (monitors[0].getBounds().width - 700) / 2);
      int Y = monitors[0].getBounds().y
          + Math.max(0, (monitors[0].getBounds().height - height) / 2);
      if (Y < 10)
        Y = 10;
      shell.setBounds(X, Y, 700, height);
      shell.setBackground(new Color(display, new RGB(255, 128, 64)));
      shell.setText("範圍設定視窗");

      Composite composite = new Composite(shell, SWT.NONE);
      composite.setLayoutData(new GridData(GridData.FILL_BOTH));
      composite.setLayout(new GridLayout(1, false));

      rangeGroup = new Group(composite, SWT.NONE);
      // Each row has five columns: check, name, from, "~", to. The widgets below must be created
      // in that order.
      rangeGroup.setLayout(new GridLayout(5, false));
      rangeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      rangeGroup.setText(tabName);
      rangeGroup.setBackground(new Color(display, new RGB(255, 255, 208)));

      checkButtons = new Button[rows.size()];
      fromTexts = new Text[rows.size()];
      toTexts = new Text[rows.size()];

      for (int i = 0; i < rows.size(); i++) {
        String[] attr = (String[]) rows.get(i);
        String fieldName = attr[2];
        // A non-numeric attr[4] throws. The catch prints it, and the parent is still re-enabled.
        int length = Integer.valueOf(attr[4]).intValue();

        checkButtons[i] = new Button(rangeGroup, SWT.CHECK);
        checkButtons[i].setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        // attr[10] equal to "y" in any case starts checked; attr[11] and attr[12] fill the range.
        checkButtons[i].setSelection(attr[10].toLowerCase().equals("y"));
        checkButtons[i].setCursor(cursor);
        Label label = new Label(rangeGroup, SWT.RIGHT);
        label.setText(fieldName);
        label.setFont(DatabaseManager.fontRegistry.getFont(12));
        label.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        fromTexts[i] = new Text(rangeGroup, SWT.SINGLE | SWT.BORDER);
        fromTexts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        fromTexts[i].setFont(DatabaseManager.fontRegistry.getFont(12));
        fromTexts[i].setTextLimit(length);
        fromTexts[i].setText(attr[11]);
        Label tilde = new Label(rangeGroup, SWT.CENTER);
        tilde.setText("~");
        tilde.setFont(DatabaseManager.fontRegistry.getFont(12));
        tilde.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        toTexts[i] = new Text(rangeGroup, SWT.SINGLE | SWT.BORDER);
        toTexts[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        toTexts[i].setFont(DatabaseManager.fontRegistry.getFont(12));
        toTexts[i].setTextLimit(length);
        toTexts[i].setText(attr[12]);
      }

      buttonGroup = new Group(shell, SWT.NONE);
      buttonGroup.setLayout(new GridLayout(2, false));
      buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
      buttonGroup.setBackground(new Color(display, new RGB(0, 116, 168)));

      cancelButton = new Button(buttonGroup, SWT.PUSH);
      cancelButton.setFont(DatabaseManager.fontRegistry.getFont(11));
      cancelButton.setText("取消");
      cancelButton.setCursor(cursor);
      cancelButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
      cancelButton.addSelectionListener(new RangeCancelListener(this));

      confirmButton = new Button(buttonGroup, SWT.PUSH);
      confirmButton.setFont(DatabaseManager.fontRegistry.getFont(11));
      confirmButton.setText("確認");
      confirmButton.setCursor(cursor);
      confirmButton.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
      confirmButton.addSelectionListener(new RangeConfirmListener(this));

      shell.setActive();
      shell.open();
      // Blocks until a listener closes the shell; results go back through queryState.
      while (!shell.isDisposed())
        if (!display.readAndDispatch())
          display.sleep();
    } catch (Exception ex) {
      System.err.println(ex);
    }
    // Also runs after an exception.
    parent.setEnabled(true);
  }

}

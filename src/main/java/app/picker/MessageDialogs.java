/*
 * Shows three blocking SWT dialogs over an owner shell: a message with one button, a yes/no
 * question, and a table to pick a row from. Each method disables the owner, builds a new shell
 * into the shared dialogShell field, packs and centres it on the owner, then pumps the display's
 * events until that shell is disposed before re-enabling the owner. Button listeners in this
 * package close dialogShell to end that loop and report answers through setConfirmed and
 * setSelectedValue, whose static fields the methods then return. Because the fields are static,
 * they hold the state of one dialog at a time.
 */
package app.picker;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class MessageDialogs {

  /**
   * Answer of a confirm dialog, written by YesListener and NoListener; confirm never resets it, so
   * it keeps its previous value until one of those listeners sets it.
   */
  private static boolean confirmed = false;

  /**
   * Result of selectItem; cleared at the start of each selectItem call, and otherwise changed only
   * through setSelectedValue.
   */
  private static String selectedValue = "";

  /**
   * Package-visible so the button listeners can close the current dialog; each dialog method
   * replaces it with its newly built shell.
   */
  static Shell dialogShell;

  /**
   * Display whose event loop the dialogs pump; fetched again with Display.getDefault on every
   * call.
   */
  private static Display display;

  static {
    new Vector<>();
  }

  /**
   * Blocks until the dialog shell is disposed; showError switches both the icon and the message
   * colour between the error and information styles.
   */
  public static void showInfo(Shell owner, String message, boolean showError) {
    // The owner ignores input while the dialog is open and is re-enabled once the wait loop ends.
    owner.setEnabled(false);

    try {

      display = Display.getDefault();
      dialogShell = new Shell(owner, SWT.BORDER | SWT.TITLE | SWT.ON_TOP);
      dialogShell.setSize(100, 100);
      // Provisional centring for the 100x100 start size: an 800-wide owner at x=0 gives
      // (800-100)/2 = 350; an owner narrower than 100 gives a negative half, which Math.max clamps
      // to 0 so the dialog's left edge lines up with the owner's.
      int x = owner.getBounds().x + Math.max(0, (owner.getBounds().width - 100) / 2);
      int y = owner.getBounds().y + Math.max(0, (owner.getBounds().height - 100) / 2);
      dialogShell.setBounds(x, y, 100, 100);

      GridLayout layout = new GridLayout(1, false);
      dialogShell.setLayout(layout);
      dialogShell.setBackground(new Color(display, new RGB(255, 128, 64)));

      dialogShell.setText("提示視窗");

      FillLayout fillLayout = new FillLayout();
      fillLayout.type = SWT.HORIZONTAL;
      fillLayout.marginHeight = 0;
      fillLayout.marginWidth = 0;
      fillLayout.spacing = 0;
      Composite composite = new Composite(dialogShell, SWT.NONE);
      composite.setLayout(fillLayout);
      GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      composite.setLayoutData(layoutData);

      GridLayout contentLayout = new GridLayout();
      contentLayout.makeColumnsEqualWidth = true;
      contentLayout.verticalSpacing = 0;
      contentLayout.horizontalSpacing = 0;
      contentLayout.numColumns = 1;
      // This grid replaces the FillLayout set just above, so the composite's children are laid out
      // in one column, one widget per row.
      composite.setLayout(contentLayout);

      Label label1 = new Label(composite, SWT.LEFT);
      label1.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
      label1.setBackground(composite.getBackground());
      layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
      label1.setLayoutData(layoutData);
      label1.setImage(display.getSystemImage(showError ? SWT.ICON_ERROR : SWT.ICON_INFORMATION));

      Label label2 = new Label(composite, SWT.CENTER);
      label2.setForeground(display.getSystemColor(showError ? SWT.COLOR_RED : SWT.COLOR_BLACK));
      label2.setBackground(composite.getBackground());
      label2.setFont(DatabaseManager.fontRegistry.getFont(16));
      layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      label2.setLayoutData(layoutData);
      // The two trailing newlines add blank lines under the message, giving the label extra height
      // above the button.
      label2.setText(message + "\n\n");

      Button button = new Button(composite, SWT.BORDER | SWT.PUSH | SWT.BOLD);
      button.setFont(DatabaseManager.fontRegistry.getFont(24));
      button.setText("確認");
      button.setCursor(new Cursor(display, SWT.CURSOR_HAND));
      button.setImage(DatabaseManager.imageRegistry.getImageByName("Hand_right"));
      layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
      button.setLayoutData(layoutData);
      // CloseListener2 closes dialogShell, which disposes it and lets the event loop below finish.
      button.addSelectionListener(new CloseListener2());
      button.setFocus();

      dialogShell.setActive();
      dialogShell.open();
      // pack runs after open so the shell takes its preferred size; the next lines recentre it
      // with that real size, e.g. a 300x150 shell on an 800x600 owner lands 250 right and 225 down
      // from the owner's corner.
      dialogShell.pack();
      int width, height;
      width = dialogShell.getBounds().width;
      height = dialogShell.getBounds().height;
      x = owner.getBounds().x + Math.max(0, (owner.getBounds().width - width) / 2);
      y = owner.getBounds().y + Math.max(0, (owner.getBounds().height - height) / 2);
      dialogShell.setBounds(x, y, width, height);
      // readAndDispatch handles pending events, including the button click, and sleep waits when
      // none remain; the method returns only after the shell is disposed.
      while (!dialogShell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception exception) {
      System.err.println("MsgBox1 :" + exception);
    }
    // Reached after a normal close and after a caught Exception alike, so the owner is re-enabled
    // in both cases.
    owner.setEnabled(true);
  }

  /**
   * Returns the confirmed field after the dialog closes: YesListener sets it to true and
   * NoListener to false before closing the shell.
   */
  public static boolean confirm(Shell owner, String message) {
    owner.setEnabled(false);

    try {

      display = Display.getDefault();
      dialogShell = new Shell(owner, SWT.BORDER | SWT.TITLE | SWT.ON_TOP);
      dialogShell.setSize(100, 100);
      int x = owner.getBounds().x + Math.max(0, (owner.getBounds().width - 100) / 2);
      int y = owner.getBounds().y + Math.max(0, (owner.getBounds().height - 100) / 2);
      dialogShell.setBounds(x, y, 100, 100);

      GridLayout layout = new GridLayout(1, false);
      dialogShell.setLayout(layout);
      dialogShell.setBackground(new Color(display, new RGB(255, 128, 64)));

      dialogShell.setText("詢問視窗");

      FillLayout fillLayout = new FillLayout();
      fillLayout.type = SWT.HORIZONTAL;
      fillLayout.marginHeight = 0;
      fillLayout.marginWidth = 0;
      fillLayout.spacing = 0;
      Composite composite = new Composite(dialogShell, SWT.NONE);
      composite.setLayout(fillLayout);
      GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      composite.setLayoutData(layoutData);

      GridLayout contentLayout = new GridLayout();
      contentLayout.makeColumnsEqualWidth = true;
      contentLayout.verticalSpacing = 0;
      contentLayout.horizontalSpacing = 0;
      // Two columns: the icon and the message each span both, and the No and Yes buttons share the
      // last row, with No on the left.
      contentLayout.numColumns = 2;
      composite.setLayout(contentLayout);

      Label label1 = new Label(composite, SWT.LEFT);
      label1.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
      label1.setBackground(composite.getBackground());
      layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
      label1.setLayoutData(layoutData);
      label1.setImage(display.getSystemImage(SWT.ICON_QUESTION));

      Label label2 = new Label(composite, SWT.CENTER);
      label2.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
      label2.setBackground(composite.getBackground());
      label2.setFont(DatabaseManager.fontRegistry.getFont(16));
      layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
      label2.setLayoutData(layoutData);
      label2.setText(message + "\n\n");

      Button button1 = new Button(composite, SWT.BORDER | SWT.PUSH | SWT.BOLD);
      button1.setFont(DatabaseManager.fontRegistry.getFont(24));
      button1.setText("No(否)");
      button1.setCursor(new Cursor(display, SWT.CURSOR_HAND));
      button1.setImage(DatabaseManager.imageRegistry.getImageByName("Hand_right"));
      layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
      button1.setLayoutData(layoutData);
      button1.addSelectionListener(new NoListener());

      Button button2 = new Button(composite, SWT.BORDER | SWT.PUSH | SWT.BOLD);
      button2.setFont(DatabaseManager.fontRegistry.getFont(24));
      button2.setText("Yes(是)");
      button2.setCursor(new Cursor(display, SWT.CURSOR_HAND));
      button2.setImage(DatabaseManager.imageRegistry.getImageByName("Hand_right"));
      layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
      button2.setLayoutData(layoutData);
      button2.addSelectionListener(new YesListener());
      // Yes starts with the keyboard focus.
      button2.setFocus();

      dialogShell.setActive();
      dialogShell.open();
      dialogShell.pack();
      int width, height;
      width = dialogShell.getBounds().width;
      height = dialogShell.getBounds().height;
      x = owner.getBounds().x + Math.max(0, (owner.getBounds().width - width) / 2);
      y = owner.getBounds().y + Math.max(0, (owner.getBounds().height - height) / 2);
      dialogShell.setBounds(x, y, width, height);
      while (!dialogShell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception exception) {
      System.err.println("MsgBox2 :" + exception);
    }
    owner.setEnabled(true);
    return confirmed;
  }

  /**
   * Shows the rows of data, each a String[] of cell texts, in a single-selection table and returns
   * selectedValue once the dialog closes; an empty vector returns "" at once without disabling the
   * owner or opening a shell.
   */
  public static String selectItem(Shell owner, Vector data) {

    if (data.size() == 0) {
      return "";
    }
    owner.setEnabled(false);

    // Cleared before the dialog opens, so the method returns "" unless setSelectedValue is called
    // while this dialog runs.
    selectedValue = "";
    try {

      display = Display.getDefault();
      dialogShell = new Shell(owner, SWT.BORDER | SWT.TITLE | SWT.ON_TOP);
      dialogShell.setSize(100, 100);
      int x = owner.getBounds().x + Math.max(0, (owner.getBounds().width - 100) / 2);
      int y = owner.getBounds().y + Math.max(0, (owner.getBounds().height - 100) / 2);
      dialogShell.setBounds(x, y, 100, 100);

      GridLayout layout = new GridLayout(1, false);
      dialogShell.setLayout(layout);
      dialogShell.setBackground(new Color(display, new RGB(255, 128, 64)));

      dialogShell.setText("選擇視窗");

      FillLayout fillLayout = new FillLayout();
      fillLayout.type = SWT.HORIZONTAL;
      fillLayout.marginHeight = 0;
      fillLayout.marginWidth = 0;
      fillLayout.spacing = 0;
      Composite composite = new Composite(dialogShell, SWT.NONE);
      composite.setLayout(fillLayout);
      GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      composite.setLayoutData(layoutData);

      GridLayout contentLayout = new GridLayout();
      contentLayout.makeColumnsEqualWidth = true;
      contentLayout.verticalSpacing = 0;
      contentLayout.horizontalSpacing = 0;
      contentLayout.numColumns = 1;
      composite.setLayout(contentLayout);

      Label label = new Label(composite, SWT.LEFT);
      label.setForeground(display.getSystemColor(SWT.COLOR_BLUE));
      label.setBackground(composite.getBackground());
      layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      label.setLayoutData(layoutData);
      label.setImage(display.getSystemImage(SWT.ICON_INFORMATION));

      Table table = new Table(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
      table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

      GridData gridData1 = new GridData(GridData.FILL_BOTH);

      // gridData1 replaces the GridData set two lines above as the table's layout data.
      table.setLayoutData(gridData1);

      table.setBackground(new Color(display, new RGB(255, 255, 208)));
      table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      table.setCursor(new Cursor(display, SWT.CURSOR_HAND));

      // The column count comes from the first row only; with 3 cells each column starts at 100/3 =
      // 33 pixels before being packed below.
      TableColumn tableColumns[] = new TableColumn[ ( (String[]) data.get(0)).length];
      for (int i = 0; i < tableColumns.length; i++) {
        tableColumns[i] = new TableColumn(table, SWT.LEFT);
        tableColumns[i].setResizable(true);
        tableColumns[i].setWidth(100 / tableColumns.length);
        tableColumns[i].setText(" ");
      }
      table.setFont(DatabaseManager.fontRegistry.getFont(24));
      table.setHeaderVisible(false);
      table.setLinesVisible(true);
      table.addListener(SWT.SetData, new EditorHost(data, table));
      table.addListener(SWT.Selection, new TableSelectListener(table));

      table.addListener(SWT.MeasureItem, new DataUtils());

      // Sets the row count of the virtual table, one item per element of data.
      table.setItemCount(data.size());

      Button button = new Button(composite, SWT.BORDER | SWT.PUSH | SWT.BOLD);
      button.setFont(DatabaseManager.fontRegistry.getFont(24));
      button.setText("取消");
      button.setCursor(new Cursor(display, SWT.CURSOR_HAND));
      button.setImage(DatabaseManager.imageRegistry.getImageByName("Hand_right"));
      layoutData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
      button.setLayoutData(layoutData);
      button.addSelectionListener(new CancelListener());

      dialogShell.open();

      // After the shell opens, the items are removed and one TableItem per row is created with all
      // of that row's cell texts; redraw is off during the fill so the table repaints once at the
      // end.
      table.removeAll();
      table.setRedraw(false);
      for (int i = 0; i < data.size(); i++) {
        TableItem tableItem = new TableItem(table, SWT.NONE);
        tableItem.setText( (String[]) data.get(i));
      }
      table.setRedraw(true);

      TableColumn[] columns = table.getColumns();
      // Columns are packed to their cell text before the shell is packed, so the dialog's width
      // follows the widest entries rather than the 33-pixel start widths.
      for (TableColumn column : columns) {

        column.pack();

      }

      dialogShell.setActive();
      dialogShell.pack();
      int width, height;
      width = dialogShell.getBounds().width;
      height = dialogShell.getBounds().height;
      x = owner.getBounds().x + Math.max(0, (owner.getBounds().width - width) / 2);
      y = owner.getBounds().y + Math.max(0, (owner.getBounds().height - height) / 2);
      dialogShell.setBounds(x, y, width, height);
      while (!dialogShell.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception exception) {
      System.err.println("MsgBox3 :" + exception);
    }

    owner.setEnabled(true);
    // Holds whatever setSelectedValue stored while the dialog ran, or "" if nothing did.
    return selectedValue;
  }

  /**
   * Called by YesListener and NoListener just before they close the dialog; confirm returns the
   * stored value.
   */
  public static void setConfirmed(boolean confirmed) {
    MessageDialogs.confirmed = confirmed;
  }

  /**
   * Public so that code outside this class can report the pick that selectItem returns.
   */
  public static void setSelectedValue(String selectedValue) {
    MessageDialogs.selectedValue = selectedValue;
  }

}

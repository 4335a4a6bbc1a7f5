/*
 * Shows a modal check list built from a comma-separated choice string. Entries already present in
 * the pipe-separated value of one Text field in a grid are pre-checked. The constructor does all
 * the work: it splits the choices into rows, disables the parent shell, builds the table and the
 * cancel and confirm buttons, fills and measures the table, then runs its own event loop until the
 * window is disposed. The package-visible dialog, table, rows and visibleRowCount fields are
 * shared with the listeners it registers.
 */
package app.db.form;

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
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class MultiSelectDialog extends Thread implements Runnable {
  /**
   * The dialog shell; CloseSelectionListener closes it, which ends the loop in the constructor.
   */
  Shell   dialog;
  private Display display;
  private Cursor  cursor;
  Table   table;
  private Group   tableGroup;
  private Group   buttonGroup;
  /**
   * Holds one single-element String[] per choice, in the order of the choice string;
   * ScrollRefreshListener reads it by row index.
   */
  Vector  rows;
  /**
   * Rows per visible page, used by ScrollRefreshListener; it stays 10 until fitColumns measures
   * the table.
   */
  int     visibleRowCount   = 10;

  public MultiSelectDialog(Shell shell, String text, Text[][] fields, int r, int c) {
    // screenWidth and screenHeight give the final dialog size; width and height are reused below
    // to hold its centered position.
    int screenWidth = 300;
    int screenHeight = 588;
    int width = 300;
    int height = 588;
    String list = fields[r][c].getText();
    // Commas become "@@" before the split, so "A,B,C" yields A, B and C; an "@@" already in the
    // text splits as well.
    String[] items = text.replace(",", "@@").split("@@");
    rows = new Vector();

    for (int i = 0; i < items.length; i++) {
      rows.addElement(new String[] { items[i] });
    }
    // Text made only of commas gives no rows, because split drops trailing empty pieces. Then
    // nothing is built and the parent stays enabled. An empty text still gives one empty row.
    if (rows.size() == 0) {
      return;
    }
    // The parent stays disabled while the dialog runs and is re-enabled at the end, even after an
    // exception.
    shell.setEnabled(false);
    
    try {
      display = Display.getDefault();
      dialog = new Shell(shell, SWT.CLOSE);
      cursor = new Cursor(display, SWT.CURSOR_HAND);
      Monitor monitors[] = display.getMonitors();
      dialog.setLayout(new GridLayout(1, false));
      dialog.setSize(width, height);
      // Centers the dialog on the first monitor: for a 1920x1080 monitor at 0,0, x = (1920-300)/2
      // = 810 and y = (1080-588)/2 = 246. Math.max keeps each offset from going negative when the
      // monitor is smaller than the dialog.
      width = Math.max(0, (monitors[0].getBounds().width - width) / 2) + monitors[0].getBounds().x;
      height = Math.max(0, (monitors[0].getBounds().height - height) / 2) + monitors[0].getBounds().y;
      dialog.setBounds(width, height, screenWidth, screenHeight);
      dialog.setBackground(new Color(display, new RGB(255, 128, 64)));
      dialog.setText("多重選擇視窗");
      Composite composite = new Composite(dialog, SWT.NONE);
      composite.setLayoutData(new GridData(1808));
      composite.setLayout(new GridLayout(1, false));
      GridLayout layout = new GridLayout();
      layout.numColumns = 1;
      composite.setLayout(layout);
      tableGroup = new Group(composite, SWT.NONE);
      tableGroup.setLayout(new GridLayout(1, false));
      tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      tableGroup.setText("");
      tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getKeyboardKeyImage("Tree3"));
      // CHECK gives each row a check box, which fillTable presets and ClickToggleListener flips.
      table = new Table(tableGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.SINGLE);
      GridData gdata = new GridData(1808);
      table.setLayoutData(gdata);
      table.setBackground(new Color(display, new RGB(255, 255, 208)));
      table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
      table.setCursor(cursor);
      TableColumn[] col = new TableColumn[1];

      for (int i = 0; i <= 0; i++) {
        col[i] = new TableColumn(table, SWT.LEFT);
        col[i].setResizable(true);
        col[i].setWidth(300);
        col[i].setText("內容");
      }
      table.setFont(DatabaseManager.fontRegistry.getFont(13));
      table.setHeaderVisible(false);
      table.setLinesVisible(true);
      // SetData refills visible rows from the rows vector, MouseDown toggles checks, and
      // MeasureItem grows rows to fit their text.
      table.addListener(SWT.SetData, new ScrollRefreshListener(this));
      table.addListener(SWT.MouseDown, new ClickToggleListener(this));
      table.addListener(SWT.MeasureItem, new RowHeightListener(this));
      buttonGroup = new Group(composite, SWT.NONE);
      buttonGroup.setLayout(new GridLayout(2, false));
      buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
      buttonGroup.setBackgroundImage(
          DatabaseManager.imageRegistry.getKeyboardKeyImage("Tree8"));
      Button cancel = new Button(buttonGroup, SWT.PUSH);
      cancel.setFont(DatabaseManager.fontRegistry.getFont(11));
      cancel.setText("取消");
      cancel.setCursor(cursor);
      cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      cancel.addSelectionListener(new CloseSelectionListener(this));
      Button confirm = new Button(buttonGroup, SWT.PUSH);
      confirm.setFont(DatabaseManager.fontRegistry.getFont(11));
      confirm.setText("確認");
      confirm.setCursor(cursor);
      confirm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      confirm.addSelectionListener(new CheckedItemsSelector(this, fields, r, c));
      dialog.addListener(SWT.Traverse, new TraverseReturnBlocker(this));
      dialog.open();
      // fillTable runs after open, so fitColumns measures the table at its laid-out height.
      fillTable(list);
      confirm.setFocus();

      // Local event loop: the constructor returns only once the dialog is disposed.
      while (!dialog.isDisposed()) {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      }
    } catch (Exception e) {
      try {
        dialog.close();
      } catch (Exception ignored) {
      }
    }
    shell.setEnabled(true);
  }

  /**
   * Packs each column to its content, then estimates the rows that fit. With table height 500, no
   * header, item height 20 and a grid line of 1, the count is (500 - 0 + 19) / 21 = 24.
   */
  private void fitColumns(Table table) {
    TableColumn[] columns; int count = (columns = table.getColumns()).length;
    for (int i = 0; i < count; i++) {
      TableColumn col = columns[i];
      col.pack();
    }
    visibleRowCount = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1) / (table.getItemHeight() + table.getGridLineWidth());
  }

  /**
   * Rebuilds every item from rows with redraw off, checks each item whose text is an entry of
   * list, then remeasures.
   */
  private void fillTable(String list) {
    table.removeAll();
    table.setRedraw(false);

    for (int i = 0; i < rows.size(); i++) {
      TableItem item = new TableItem(table, SWT.NONE);
      item.setText((String[]) rows.get(i));
      item.setForeground(0, new Color(display, new RGB(25, 128, 255)));

      // Wrapping both sides in "|" matches whole entries only: with list "A|BC", item "BC" is
      // checked but "B" is not. An empty list checks only an item with empty text.
      if (("|" + list + "|").contains("|" + item.getText() + "|")) {
        item.setChecked(true);
      }
    } 
    table.setRedraw(true);
    fitColumns(table);
  }
}

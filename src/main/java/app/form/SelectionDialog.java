/*
 * Shows a popup list of options for filling a text field, where the user either picks one row or
 * checks several. The constructor does all the work: it splits the options, disables the parent
 * shell, builds a centered shell with a one-column table and cancel and confirm buttons, and
 * pre-checks options already in the field. It then runs a local event loop until the dialog shell
 * is disposed and re-enables the parent. The listener classes reach back into dialogShell, table,
 * items and visibleRows, and closing the shell ends the loop.
 */
package app.form;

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
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 多選提示視窗
 */
public final class SelectionDialog extends Thread implements Runnable {
  /**
   * Closed by the listener classes; its disposal ends the constructor's event loop.
   */
  Shell dialogShell;
  private Display display;
  private Cursor cursor;
  Table table;
  /**
   * Holds one single-element String[] per option, in option order; fillTable and SetDataListener
   * read from it.
   */
  Vector items;
  /**
   * Number of rows that fit in the table's height; it stays 10 until fitColumnsAndPageSize
   * measures the table.
   */
  int visibleRows = 10;

  public SelectionDialog(Shell parentShell, String options, final Text targetText, final boolean single) {
    // Treats commas and "@@" both as separators: "A,B@@C" becomes "A@@B@@C" and splits into A, B
    // and C.
    String normalized = options.replace(",", "@@");
    final String[] optionList = normalized.split("@@");
    String oldText = targetText.getText();
    this.items = new Vector();
    for (int j = 0; j < optionList.length; j++) {
      this.items.addElement(new String[] { optionList[j] });
    }
    // Options made only of separators, such as ",", split into nothing, so the dialog returns
    // without opening and without disabling the parent.
    if (this.items.size() == 0) {
      return;
    }
    // Disables the parent so the dialog acts as modal; the parent is re-enabled after the loop
    // ends or after an error.
    parentShell.setEnabled(false);
    try {
      this.display = Display.getDefault();
      this.dialogShell = new Shell(parentShell, SWT.ON_TOP | SWT.CLOSE);
      this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);
      Monitor[] monitors = this.display.getMonitors();
      GridLayout shellLayout = new GridLayout(1, false);
      this.dialogShell.setLayout(shellLayout);
      this.dialogShell.setSize(300, 528);
      int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 300) / 2);
      int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 528) / 2);
      // Centers the dialog on the first monitor: on a 1920x1080 screen, x = (1920 - 300) / 2 = 810
      // and y = (1080 - 528) / 2 = 276, and Math.max keeps it at the monitor's corner on smaller
      // screens.
      this.dialogShell.setBounds(x, y, 300, 528);
      this.dialogShell.setBackground(new Color(this.display, new RGB(255, 128, 64)));
      this.dialogShell.setText("選擇視窗");

      this.dialogShell.setLayout(new FillLayout(SWT.HORIZONTAL));
      GridLayout layout = new GridLayout();
      layout.horizontalSpacing = 0;
      layout.verticalSpacing = 0;
      layout.marginBottom = 0;
      layout.marginLeft = 0;
      layout.marginRight = 0;
      layout.marginTop = 0;
      layout.numColumns = 1;
      // This zero-margin one-column GridLayout replaces the earlier layouts and is the one in
      // effect, stacking the table above the button bar.
      this.dialogShell.setLayout(layout);
      GridData shellData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
      this.dialogShell.setLayoutData(shellData);
      GridData tableData = new GridData(1808);
      int tableStyle = 0;
      tableStyle = tableStyle | 0x800 | 0x10000000 | 0x10000;
      // 單選模式，或帶勾選框的多選模式
      if (single) {
        tableStyle |= 4;
      } else {
        tableStyle |= 36;
      }
      this.table = new Table(this.dialogShell, tableStyle);
      this.table.setLayoutData(tableData);
      // This layout data replaces the data set on the line above, so the table fills all spare
      // space.
      this.table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      this.table.setBackground(new Color(this.display, new RGB(255, 255, 208)));
      this.table.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
      this.table.setCursor(this.cursor);
      TableColumn[] columns = new TableColumn[1];
      // Runs once and creates the single 300-wide column that holds the option text.
      for (int i1 = 0; i1 <= 0; i1++) {
        columns[0] = new TableColumn(this.table, SWT.LEFT);
        columns[0].setResizable(true);
        columns[0].setWidth(300);
        columns[0].setText(" ");
      }
      this.table.setFont(DatabaseManager.fontRegistry.getFont(16));
      this.table.setHeaderVisible(false);
      this.table.setLinesVisible(true);
      // SetData refills rows from items, MouseDown picks or toggles a row, and MeasureItem keeps
      // rows tall enough for the font.
      this.table.addListener(SWT.SetData, new SetDataListener(this));
      this.table.addListener(SWT.MouseDown, new TableClickListener(this, single, targetText));
      this.table.addListener(SWT.MeasureItem, new MeasureItemListener(this));
      Composite buttonBar = new Composite(this.dialogShell, SWT.NONE);
      GridLayout buttonBarLayout = new GridLayout(1, false);
      buttonBar.setLayout(buttonBarLayout);
      GridData buttonBarData = new GridData(4, 1024, true, false, 1, 1);
      buttonBar.setLayoutData(buttonBarData);
      buttonBar.setBackground(new Color(this.display, new RGB(206, 206, 255)));
      GridLayout buttonLayout = new GridLayout();
      buttonLayout.horizontalSpacing = 0;
      buttonLayout.verticalSpacing = 0;
      buttonLayout.marginBottom = 0;
      buttonLayout.marginLeft = 0;
      buttonLayout.marginRight = 0;
      buttonLayout.marginTop = 0;
      // Two columns place cancel and confirm side by side.
      buttonLayout.numColumns = 2;
      buttonBar.setLayout(buttonLayout);

      Button cancelButton = new Button(buttonBar, SWT.PUSH);
      cancelButton.setFont(DatabaseManager.fontRegistry.getFont(16));
      cancelButton.setText("取消");
      cancelButton.setCursor(this.cursor);
      cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      cancelButton.addSelectionListener(new CancelButtonListener(this));
      Button confirmButton = new Button(buttonBar, SWT.PUSH);
      confirmButton.setFont(DatabaseManager.fontRegistry.getFont(16));
      confirmButton.setText("確認");
      confirmButton.setCursor(this.cursor);
      confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
      confirmButton.addSelectionListener(new ConfirmButtonListener(this, single, targetText));
      this.dialogShell.addListener(SWT.Traverse, new TraverseKeyListener(this));
      // Fills the table before the shell opens so the first paint already shows the pre-checked
      // options.
      fillTable(oldText);
      this.dialogShell.open();
      while (!this.dialogShell.isDisposed()) {
        if (!this.display.readAndDispatch()) {
          this.display.sleep();
        }
      }
    } catch (Exception e) {
      System.err.println(e);
      try {
        this.dialogShell.close();
      } catch (Exception ignored) {
      }
    }
    parentShell.setEnabled(true);
  }

  /**
   * Packs each resizable column to its content, then stores in visibleRows how many rows fit: with
   * height 440, header 0, 24-pixel items and 1-pixel grid lines, (440 - 0 + 23) / 25 = 18.
   */
  private void fitColumnsAndPageSize(Table targetTable) {
    TableColumn[] columns = targetTable.getColumns();
    int count = columns.length;
    for (int j = 0; j < count; j++) {
      TableColumn column;
      if ((column = columns[j]).getResizable()) {
        columns[j].pack();
      }
    }
    this.visibleRows =
        ((targetTable.getBounds().height - targetTable.getHeaderHeight() + targetTable.getItemHeight() - 1) / (targetTable
            .getItemHeight() + targetTable.getGridLineWidth()));
  }

  /**
   * Rebuilds all rows from items and checks each row whose text appears as a whole "|"-separated
   * entry in selectedText. Redraw stays off while rows are added.
   */
  private void fillTable(String selectedText) {
    this.table.removeAll();
    this.table.setRedraw(false);
    for (int i = 0; i < this.items.size(); i++) {
      TableItem item = new TableItem(this.table, SWT.NONE);
      item.setText((String[]) this.items.get(i));
      item.setForeground(0, new Color(this.display, new RGB(25, 128, 255)));
      // Wraps both sides in "|" to match whole entries: for "A|C" the test string "|A|C|" contains
      // "|A|" but not "|B|", and "A" cannot match "AB".
      if (("|" + selectedText + "|").contains("|" + item.getText() + "|")) {
        item.setChecked(true);
      }
    }
    this.table.setRedraw(true);
    // Measures after the rows are added and redraw is back on, so visibleRows is based on the
    // laid-out table.
    fitColumnsAndPageSize(this.table);
  }
}

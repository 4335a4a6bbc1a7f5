/*
 * Modal multiple-choice picker for one text cell of a grid. The constructor does all the work: it
 * splits the list of choices, builds a shell with a check-box table and cancel and confirm
 * buttons, pre-checks the choices already in the cell, and runs its own event loop until the shell
 * is disposed. The listener classes share the package-visible shell, table, items and
 * maxRowsVisible fields. ConfirmButtonListener writes the checked choices back as a "|"-joined
 * string, CancelButtonListener just closes, and VirtualItemFiller reads items in batches of
 * maxRowsVisible. The parent shell stays disabled while the loop runs.
 */
package app.table2;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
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

/**
 * The dialog runs synchronously inside the constructor on the calling thread, so the constructor
 * returns only after the dialog has closed.
 */
public final class MultiSelectDialog extends Thread implements Runnable
{
  Shell shell;
  private Display display;
  private Cursor cursor;
  Table table;
  private Group listGroup;
  private Group buttonGroup;
  /**
   * Each element is a one-element String array holding one choice, the form
   * TableItem.setText(String[]) takes.
   */
  Vector items;
  /**
   * Batch size for VirtualItemFiller. It starts at 10 and is recomputed from the table height once
   * the items are filled.
   */
  int maxRowsVisible;

  public MultiSelectDialog(Shell parent, String choices, Text[][] texts, int row, int col)
  {
    this.maxRowsVisible = 10;

    // The cell's current value, with choices separated by "|", decides which items start checked.
    String s9 = texts[row][col].getText();
    // Commas become the "@@" separator, so both commas and literal "@@" split choices. For
    // example, "a,b@@c" gives a, b and c.
    String s7 = choices.replace(",", "@@");
    String[] s8 = s7.split("@@");
    this.items = new Vector();

    for (int i = 0; i < s8.length; i++) {
      String[] s1 = new String[1];
      s1[0] = s8[i];
      this.items.addElement(s1);
    }

    // With nothing to choose, the constructor returns before the parent is disabled or any shell
    // is built.
    if (this.items.size() == 0) return;

    // Disabled here and re-enabled after the loop or the catch, so the parent cannot be used while
    // the dialog is open.
    parent.setEnabled(false);
    try
    {
      this.display = Display.getDefault();
      this.shell = new Shell(parent, SWT.CLOSE);
      this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);

      Monitor[] d1 = this.display.getMonitors();

      this.shell.setLayout(new GridLayout(1, false));
      this.shell.setSize(300, 588);

      // Centres the 300×588 shell on the first monitor. A 1920×1080 monitor at 0,0 gives x 810 and
      // y 246. Math.max keeps the shell at the monitor's left or top edge when the monitor is
      // smaller than the shell.
      int x = d1[0].getBounds().x + Math.max(0, (d1[0].getBounds().width - 300) / 2);
      int y = d1[0].getBounds().y + Math.max(0, (d1[0].getBounds().height - 588) / 2);

      this.shell.setBounds(x, y, 300, 588);
      this.shell.setBackground(new Color(this.display, new RGB(255, 128, 64)));
      this.shell.setText("多重選擇視窗");

      Composite ca = new Composite(this.shell, SWT.NONE);

      ca.setLayoutData(new GridData(1808));
      ca.setLayout(new GridLayout(1, false));

      GridLayout gl = null;
      gl = new GridLayout();
      gl.numColumns = 1;
      ca.setLayout(gl);

      this.listGroup = new Group(ca, SWT.NONE);

      this.listGroup.setLayout(new GridLayout(1, false));
      this.listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      this.listGroup.setText("");

      Image iim = DatabaseManager.imageRegistry.getImageByName("Tree3");

      this.listGroup.setBackgroundImage(iim);

      this.table = new Table(this.listGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.SINGLE);
      GridData gd = new GridData(1808);

      this.table.setLayoutData(gd);
      this.table.setBackground(new Color(this.display, new RGB(255, 255, 208)));
      this.table.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
      this.table.setCursor(this.cursor);

      TableColumn[] c = new TableColumn[1];

      for (int i = 0; i <= 0; i++) {
        c[i] = new TableColumn(this.table, SWT.LEFT);
        c[i].setResizable(true);
        c[i].setWidth(300);

        String ss = "內容";
        c[i].setText(ss);
      }

      this.table.setFont(DatabaseManager.fontRegistry.getFont(13));
      this.table.setHeaderVisible(false);
      this.table.setLinesVisible(true);
      // SetData fills virtual items from items, MouseDown toggles a row's check on any click in
      // it, and MeasureItem grows rows to the text height.
      this.table.addListener(SWT.SetData, new VirtualItemFiller(this));
      this.table.addListener(SWT.MouseDown, new ItemCheckToggler(this));
      this.table.addListener(SWT.MeasureItem, new ItemMeasureListener(this));

      this.buttonGroup = new Group(ca, SWT.NONE);

      this.buttonGroup.setLayout(new GridLayout(2, false));
      this.buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

      Image im = DatabaseManager.imageRegistry.getImageByName("Tree8");

      this.buttonGroup.setBackgroundImage(im);

      Button b = new Button(this.buttonGroup, SWT.PUSH);

      b.setFont(DatabaseManager.fontRegistry.getFont(11));
      b.setText("取消");
      b.setCursor(this.cursor);
      b.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      b.addSelectionListener(new CancelButtonListener(this));

      Button b2 = new Button(this.buttonGroup, SWT.PUSH);

      b2.setFont(DatabaseManager.fontRegistry.getFont(11));
      b2.setText("確認");
      b2.setCursor(this.cursor);
      b2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      b2.addSelectionListener(new ConfirmButtonListener(this, texts, row, col));

      // The Traverse filter cancels the Escape traversal, so the shell is left only through the
      // buttons or the close box.
      this.shell.addListener(SWT.Traverse, new ShellCloseGuard(this));
      this.shell.open();

      // Fills after open. packColumnsAndCountRows then derives maxRowsVisible from the table's
      // current bounds.
      fillItems(s9);
      b2.setFocus();

      // Local event loop: the constructor blocks here until Cancel, Confirm or the close box
      // disposes the shell.
      while (!this.shell.isDisposed()) {
        if (!this.display.readAndDispatch())
          this.display.sleep();
      }
    }
    catch (Exception e) {
      try {
        this.shell.close();
      }
      catch (Exception e1)
      {
      }
    }

    parent.setEnabled(true);
  }

  private void packColumnsAndCountRows(Table t) {
    TableColumn[] columns = t.getColumns();
    int n = columns.length;

    for (int i = 0; i < n; i++) {
      TableColumn column = columns[i];
      column.pack();
    }
    this.maxRowsVisible = ((t.getBounds().height - t.getHeaderHeight() + t.getItemHeight() - 1) / (t.getItemHeight() + t.getGridLineWidth()));
  }

  private void fillItems(String s) {
    // Existing items are removed first, then redraw is suspended while the new ones are added.
    this.table.removeAll();
    this.table.setRedraw(false);

    // The current value holds the selected choices separated by "|"
    String selected = "|" + s + "|";

    // Each item is checked when "|text|" occurs in "|s|". For s "A|C" that string is "|A|C|", so A
    // and C are checked and B is not. An empty s checks only an empty choice.
    for (int i = 0; i < this.items.size(); i++) {
      TableItem item = new TableItem(this.table, SWT.NONE);

      item.setText((String[])this.items.get(i));
      item.setForeground(0, new Color(this.display, new RGB(25, 128, 255)));

      String s2 = "|" + item.getText() + "|";

      if (selected.contains(s2)) {
        item.setChecked(true);
      }
    }

    this.table.setRedraw(true);
    packColumnsAndCountRows(this.table);
  }
}

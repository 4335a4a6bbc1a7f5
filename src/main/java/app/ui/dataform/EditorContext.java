package app.ui.dataform;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

// SWT.MouseDown on the table: a click on an editable cell opens the row for editing in place (loginFirst: the
// administrator logs in first). Every column gets a Text (a CCombo where the column has a list of values);
// column setting: [0] pick method [1] name [3] type [4] length [5] decimals [6] input filter [9] read only (x)
// [10] required [11] list values [13] lookup table [14] fill from table [15] not blank [16] split.
// <Enter> validates and moves on, arrow up / down move back / on, F1 or a double click opens the pick window,
// <Esc> saves and ends the edit
final class EditorContext implements Listener {
  private DataFormWindow owner;
  private final boolean loginFirst;

  EditorContext(DataFormWindow owner, boolean loginFirst) {
    this.owner = owner;
    this.loginFirst = loginFirst;
  }

  /**
   * Ignored while an edit is open. The scan starts at the top visible row and stops at the first
   * row with no cell inside the client area.
   */
  public final void handleEvent(Event event) {
    if (owner.editing)
      return;
    Rectangle clientArea = owner.table.getClientArea();
    Point point = new Point(event.x, event.y);
    for (int row = owner.table.getTopIndex(); row < owner.table.getItemCount(); row++) {
      boolean visible = false;
      TableItem item = owner.table.getItem(row);
      for (int col = 0; col < owner.table.getColumnCount(); col++) {
        Rectangle bounds = item.getBounds(col);
        if (bounds.contains(point)) {
          // The row's values and focusRow are recorded before the column check, so a click on any
          // cell of the row records it.
          owner.lastKeys = TableDataHelper.readRowValues(owner.queryResult, owner.table, row);
          owner.focusRow = row;
          // A non-empty readOnlyColumns lists the columns a click may open, each written "@col@".
          // A click on any other column only records the row.
          if (owner.readOnlyColumns.length() > 0 && !owner.readOnlyColumns.contains("@" + col + "@"))
            return;
          if (TableDataHelper.validateEditedField(owner.shell, owner.dataType, owner.queryResult, owner.table, row)) {
            if (loginFirst) {
              // An empty authorized user after the login dialog cancels the edit.
              new Thread(new LoginDialog(owner.shell, true)).start();
              if (DatabaseManager.config.getAuthorizedUser().length() == 0)
                return;
            }
            openEditors(row, col);
            owner.setEditMode(false);
          }
          return;
        }
        if (!visible && bounds.intersects(clientArea))
          visible = true;
      }
      if (!visible)
        return;
    }
  }

  private void openEditors(int row, int col) {
    // Set first, so further mouse-downs are ignored until the edit ends.
    owner.editing = true;
    TableItem item = owner.table.getItem(row);
    int count = owner.table.getColumnCount();

    // the original texts: restored when the edit ends without saving
    owner.pendingEdits = new Vector();
    for (int i = 0; i < count; i++)
      owner.pendingEdits.addElement(item.getText(i));

    owner.textFields = new Text[count];
    owner.comboFields = new CCombo[count];

    int column = 0;
    // Table columns run ahead of definitions. A definition with a lookup table (def[13]) fills two
    // columns, the code and then its description.
    for (int i = 0; i < owner.queryResult.size() && column < count; i++) {
      String[] def = (String[]) owner.queryResult.get(i);
      boolean editable = !def[9].toLowerCase().equals("x")
          && (owner.readOnlyColumns.length() == 0 || owner.readOnlyColumns.contains("@" + column + "@"));
      createField(row, column, def, editable);
      column++;
      // the looked-up description beside a code column is shown, not edited
      if (def[13].length() > 0 && column < count) {
        createField(row, column, def, false);
        column++;
      }
    }

    owner.groups[1].setEnabled(false);
    owner.groups[2].setEnabled(false);

    // Focus goes to the clicked column's combo, else its editable text, else the next field after
    // it.
    if (col < count && owner.comboFields[col] != null)
      owner.comboFields[col].setFocus();
    else if (col < count && owner.textFields[col] != null && owner.textFields[col].getEditable())
      owner.textFields[col].setFocus();
    else
      owner.focusNext(owner.textFields, owner.comboFields, col);
  }

  private void createField(final int row, final int column, final String[] def, boolean editable) {
    TableItem item = owner.table.getItem(row);
    String value = item.getText(column);
    // Right-aligned unless the type contains "var" or the field is read-only.
    final Text text = new Text(owner.table, SWT.BORDER | (def[3].contains("var") || !editable ? SWT.LEFT : SWT.RIGHT));
    text.setFont(DatabaseManager.fontRegistry.getFont(11));
    text.setText(value);
    owner.textFields[column] = text;
    TableEditor editor = new TableEditor(owner.table);
    editor.horizontalAlignment = SWT.LEFT;
    editor.grabHorizontal = true;

    if (!editable) {
      text.setEditable(false);
      text.setBackground(new Color(owner.display, new RGB(0, 255, 128)));
      editor.setEditor(text, item, column);
      return;
    }

    // def[4] must be an integer string, or Integer.valueOf throws NumberFormatException. A
    // three-part split setting adds its middle part: length 6 with "2,3,1" gives a limit of 9. A
    // limit of 0 or less sets none.
    int limit = Integer.valueOf(def[4]);
    if (def[16].length() > 0) {
      String[] parts = def[16].replace(",", "@").split("@");
      if (parts.length == 3)
        limit += Integer.valueOf(parts[1]);
    }
    if (limit > 0)
      text.setTextLimit(limit);
    text.setBackground(new Color(owner.display, new RGB(255, 255, 0)));

    Control control = text;
    if (def[11].length() > 0) {
      // list values: of "value=description" only the value is taken
      final CCombo combo = new CCombo(owner.table, SWT.READ_ONLY);
      combo.setFont(DatabaseManager.fontRegistry.getFont(12));
      String[] items = def[11].replace(",", "@").split("@");
      combo.setItems(items);
      for (int k = 0; k < items.length; k++) {
        // Preselects the first item starting with the cell value. An empty value matches the first
        // item.
        if (items[k].startsWith(value)) {
          combo.select(k);
          break;
        }
      }
      combo.setBackground(owner.display.getSystemColor(SWT.COLOR_YELLOW));
      combo.setForeground(owner.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
      combo.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          String selected = combo.getText();
          text.setText(selected.contains("=") ? selected.split("=")[0] : selected);
          if (check(row, column, def, "Text"))
            owner.focusNext(owner.textFields, owner.comboFields, column);
        }
      });
      // The hidden Text stays in textFields and holds the value that check reads; the combo is
      // what the user sees.
      text.setEditable(false);
      text.setVisible(false);
      owner.comboFields[column] = combo;
      control = combo;
    } else {
      text.addVerifyListener(new VerifyListener() {
        public void verifyText(VerifyEvent e) {
          DataFormWindow.filterInput(e, def[6]);
        }
      });
      if (def[0].length() > 0) {
        text.setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
        text.addMouseListener(new MouseAdapter() {
          public void mouseDoubleClick(MouseEvent e) {
            choose(row, column, def);
          }
        });
      }
    }
    editor.setEditor(control, item, column);

    control.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {
        // F1 opens the pick window only for text fields that have a pick method. A combo column
        // ignores it.
        if (e.keyCode == SWT.F1 && def[0].length() > 0 && owner.comboFields[column] == null) {
          choose(row, column, def);
        } else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
          // Arrow keys move only when the current value passes check.
          if (!check(row, column, def, e.widget.toString()))
            return;
          if (e.keyCode == SWT.ARROW_UP)
            DataFormWindow.focusPrevious(owner.textFields, owner.comboFields, column);
          else
            owner.focusNext(owner.textFields, owner.comboFields, column);
        }
      }

      public void keyReleased(KeyEvent e) {
      }
    });
    Listener listener = new Listener() {
      public void handleEvent(Event e) {
        Control c = (Control) e.widget;
        if (e.type == SWT.FocusIn) {
          c.setBackground(new Color(owner.display, new RGB(255, 128, 0)));
          if (c instanceof Text)
            ((Text) c).selectAll();
        } else if (e.type == SWT.FocusOut) {
          c.setBackground(new Color(owner.display, new RGB(255, 255, 0)));
        } else if (e.type == SWT.Traverse) {
          if (e.detail == SWT.TRAVERSE_RETURN) {
            // Keeps Enter from doing its default traversal. On a failed check the focus stays in
            // this field.
            e.doit = false;
            if (check(row, column, def, e.widget.toString()))
              owner.focusNext(owner.textFields, owner.comboFields, column);
            else
              c.setFocus();
          } else if (e.detail == SWT.TRAVERSE_ESCAPE) {
            e.doit = false;
            // Esc is kept from traversing, and the save runs only when the field passes check.
            e.detail = SWT.TRAVERSE_NONE;
            if (check(row, column, def, e.widget.toString()))
              owner.showProgress(true);
          }
        }
      }
    };
    control.addListener(SWT.FocusIn, listener);
    control.addListener(SWT.FocusOut, listener);
    control.addListener(SWT.Traverse, listener);
  }

  // validate the input (DataFormWindow.validateField)
  private boolean check(int row, int column, String[] def, String type) {
    // A missing or disposed field counts as valid, so it never blocks a move or save.
    if (owner.textFields[column] == null || owner.textFields[column].isDisposed())
      return true;
    // def[5] must be an integer string. The required and not-blank flags are "y",
    // case-insensitive.
    return owner.validateField(type, owner.table, def[1], def[3], Integer.valueOf(def[5]),
        def[10].toLowerCase().equals("y"), def[13], def[14], def[15].toLowerCase().equals("y"), def[16],
        row, column, owner.textFields, owner.comboFields);
  }

  // pick a value, validate it and move to the next column
  private void choose(int row, int column, String[] def) {
    owner.chooseValue(owner.textFields, def[0], owner.textFields[column].getText(), column);
    if (check(row, column, def, "Text"))
      owner.focusNext(owner.textFields, owner.comboFields, column);
  }
}

package app.editor3;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the in-place editors for the detail table: a Text for each cell from column 2 on, plus a
 * CCombo in column 2 when the row defines combo items. All of this runs inside the constructor on
 * the calling thread.
 */
final class GridBuilderThread extends Thread implements Runnable {
  RecordEditor form;

  public GridBuilderThread(RecordEditor form, int focusRow, int focusColumn) {
    this.form = form;
    this.form.loaded = true;
    this.form.detailTable.getItems()[5].getText(2);
    // Columns 0 and 1 stay null in both arrays. Each table row also indexes columnDefs, so there
    // must be at least one definition per row.
    this.form.detailTexts = new Text[this.form.detailTable.getItemCount()][this.form.detailTable.getColumnCount()];
    this.form.detailCombos = new CCombo[this.form.detailTable.getItemCount()][this.form.detailTable.getColumnCount()];
    boolean focused = false;
    for (int row = 0; row < this.form.detailTexts.length; row++) {
      int finalRow = row;
      String selectMethod = ((String[])this.form.columnDefs.get(row))[0];
      String columnName = ((String[])this.form.columnDefs.get(row))[1];
      String columnType = ((String[])this.form.columnDefs.get(row))[3];
      // Elements 4 and 5 must hold integer strings, or NumberFormatException is thrown here or at
      // the limit below.
      int length = Integer.valueOf(((String[])this.form.columnDefs.get(row))[5]).intValue();
      String verifyRule = ((String[])this.form.columnDefs.get(row))[6];
      String readOnlyFlag = ((String[])this.form.columnDefs.get(row))[9];
      boolean required = ((String[])this.form.columnDefs.get(row))[10].toLowerCase().equals("y");
      String comboItems = ((String[])this.form.columnDefs.get(row))[11];
      String multiSelectMethod = ((String[])this.form.columnDefs.get(row))[12];
      String lookupSource = ((String[])this.form.columnDefs.get(row))[13];
      String lookupTarget = ((String[])this.form.columnDefs.get(row))[14];
      boolean unique = ((String[])this.form.columnDefs.get(row))[15].toLowerCase().equals("y");
      String precision = ((String[])this.form.columnDefs.get(row))[16];
      int extraLength = 0;
      // Precision is split on ',' (or '@'). Only a three-part value adds its middle part to the
      // limit: precision "12,2,0" with element 4 = "10" gives textLimit 12.
      if (precision.length() > 0) {
        String[] precisionParts;
        if ((precisionParts = precision.replace(",", "@").split("@")).length == 3)
          extraLength = Integer.valueOf(precisionParts[1]).intValue();
      }
      int textLimit = extraLength + Integer.valueOf(((String[])this.form.columnDefs.get(row))[4]).intValue();
      TableItem tableItem = this.form.detailTable.getItem(row);
      for (int column = 2; column < this.form.detailTexts[row].length; column++) {
        String cellText = tableItem.getText(column);
        int finalColumn = column;
        this.form.detailTexts[row][column] = new Text(this.form.detailTable, SWT.BORDER | (columnType.contains("var") ? SWT.LEFT : SWT.RIGHT));
        this.form.detailTexts[row][column].setFont(DatabaseManager.fontRegistry.getFont(11));
        this.form.detailTexts[row][column].setText(tableItem.getText(column));
        // A flag of "x" (in any case) makes the cell green and read-only, with no text limit set.
        if (readOnlyFlag.toLowerCase().equals("x")) {
          this.form.detailTexts[row][column].setBackground(new Color(this.form.display, new RGB(0, 255, 128)));
          this.form.detailTexts[row][column].setEditable(false);
        } else {
          this.form.detailTexts[row][column].setTextLimit(textLimit);
          this.form.detailTexts[row][column].setBackground(new Color(this.form.display, new RGB(255, 255, 0)));
        }
        // In non-"var" types, column 2 is shown through DbUtil.formatCurrency instead of the raw
        // cell text.
        if ((column == 2) && (!columnType.contains("var")))
          this.form.detailTexts[row][column].setText(DbUtil.formatCurrency(cellText, length));
        TableEditor editor = new TableEditor(this.form.detailTable);
        // Editor choice for column 2 goes combo items, then multi-select method, then select
        // method. Read-only rows get none of these.
        if ((column == 2) && (comboItems.length() > 0) && (!readOnlyFlag.toLowerCase().equals("x"))) {
          this.form.detailCombos[row][column] = new CCombo(this.form.detailTable, SWT.READ_ONLY);
          this.form.detailCombos[row][column].setText(cellText);
          this.form.detailCombos[row][column].setTextLimit(textLimit);
          this.form.detailCombos[row][column].setFont(DatabaseManager.fontRegistry.getFont(12));
          String[] items = comboItems.replace(",", "@").split("@");
          this.form.detailCombos[row][column].setItems(items);
          this.form.detailCombos[row][column].setBackground(this.form.display.getSystemColor(SWT.COLOR_YELLOW));
          this.form.detailCombos[row][column].setForeground(this.form.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
          // The Text stays hidden behind the combo and receives the code part of the selected
          // item.
          this.form.detailTexts[row][column].setEditable(false);
          this.form.detailTexts[row][column].setVisible(false);
          // Selects the first item that starts with the cell text; an empty cell matches item 0.
          // With no match the combo stays unselected, but the hidden Text still takes item 0's
          // value.
          int selectedIndex = 0;
          for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
            if (this.form.detailCombos[row][column].getItem(itemIndex).startsWith(cellText)) {
              this.form.detailCombos[row][column].select(itemIndex);
              selectedIndex = itemIndex;
              break;
            }
          }
          String selectedItem = this.form.detailCombos[row][column].getItem(selectedIndex);
          if (selectedItem.contains("=")) {
            String[] parts;
            if ((parts = selectedItem.split("=")).length > 0)
              this.form.detailTexts[finalRow][finalColumn].setText(parts[0]);
          }
          else {
            this.form.detailTexts[finalRow][finalColumn].setText(selectedItem);
          }
          editor.horizontalAlignment = SWT.LEFT;
          editor.grabHorizontal = true;
          editor.setEditor(this.form.detailCombos[row][column], tableItem, column);
          this.form.detailCombos[row][column].addSelectionListener(new CComboSelectionListener(this, finalRow, finalColumn, columnName, columnType, length, required, lookupSource, lookupTarget, unique, precision));
        }
        else if ((column == 2) && (multiSelectMethod.length() > 0) && (!readOnlyFlag.toLowerCase().equals("x"))) {
          this.form.detailTexts[row][column].setEditable(true);
          this.form.detailTexts[row][column].setVisible(true);
          this.form.detailTexts[row][column].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
          editor.horizontalAlignment = SWT.LEFT;
          editor.grabHorizontal = true;
          editor.setEditor(this.form.detailTexts[row][column], tableItem, column);
          this.form.detailTexts[row][column].addMouseListener(new MultiSelectMouseListener(this, multiSelectMethod, finalRow, finalColumn));
        }
        else if ((column == 2) && (selectMethod.length() > 0) && (!readOnlyFlag.toLowerCase().equals("x"))) {
          this.form.detailTexts[row][column].setEditable(true);
          this.form.detailTexts[row][column].setVisible(true);
          this.form.detailTexts[row][column].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
          editor.horizontalAlignment = SWT.LEFT;
          editor.grabHorizontal = true;
          editor.setEditor(this.form.detailTexts[row][column], tableItem, column);
          this.form.detailTexts[row][column].addMouseListener(new TextMouseListener(this, selectMethod, finalRow, finalColumn, columnName, columnType, length, required, lookupSource, lookupTarget, unique, precision));
        }
        else {
          // In the fallback branch only column 2 stays editable.
          if (column != 2)
            this.form.detailTexts[row][column].setEditable(false);
          editor.horizontalAlignment = SWT.LEFT;
          editor.grabHorizontal = true;
          editor.setEditor(this.form.detailTexts[row][column], tableItem, column);
        }
        // Column 3 is always recolored green on blue text; its editability is not changed here.
        if (column == 3) {
          this.form.detailTexts[row][column].setBackground(new Color(this.form.display, new RGB(0, 255, 128)));
          this.form.detailTexts[row][column].setForeground(new Color(this.form.display, new RGB(0, 0, 255)));
        }
        CellEditListener cellEditListener = new CellEditListener(this, columnName, columnType, length, required, lookupSource, lookupTarget, unique, precision, finalRow, finalColumn);
        CellModifyListener cellModifyListener = new CellModifyListener(this, textLimit, finalRow, finalColumn);
        CellVerifyListener cellVerifyListener = new CellVerifyListener(this, verifyRule);
        CellKeyListener cellKeyListener = new CellKeyListener(this, columnName, columnType, length, selectMethod, required, multiSelectMethod, lookupSource, lookupTarget, unique, precision, finalRow, finalColumn);
        // Only editable Texts get listeners, so read-only cells and the Text hidden behind a combo
        // get none. Combos share the same listener instances.
        if ((this.form.detailTexts[row][column] != null) && (this.form.detailTexts[row][column].getEditable())) {
          this.form.detailTexts[row][column].addVerifyListener(cellVerifyListener);
          this.form.detailTexts[row][column].addKeyListener(cellKeyListener);
          this.form.detailTexts[row][column].addModifyListener(cellModifyListener);
          this.form.detailTexts[row][column].addListener(SWT.FocusIn, cellEditListener);
          this.form.detailTexts[row][column].addListener(SWT.FocusOut, cellEditListener);
          this.form.detailTexts[row][column].addListener(SWT.Traverse, cellEditListener);
        }
        if (this.form.detailCombos[row][column] != null) {
          this.form.detailCombos[row][column].addListener(SWT.FocusIn, cellEditListener);
          this.form.detailCombos[row][column].addListener(SWT.FocusOut, cellEditListener);
          this.form.detailCombos[row][column].addListener(SWT.Traverse, cellEditListener);
          this.form.detailCombos[row][column].addVerifyListener(cellVerifyListener);
          this.form.detailCombos[row][column].addKeyListener(cellKeyListener);
          this.form.detailCombos[row][column].addModifyListener(cellModifyListener);
        }
        // Focus goes to the requested cell's editable Text if there is one, otherwise to its
        // combo.
        if ((row != focusRow) || (column != focusColumn))
          continue;
        if ((this.form.detailTexts[row][column] != null) && (this.form.detailTexts[row][column].getEditable())) {
          this.form.detailTexts[row][column].setFocus();
          focused = true;
        } else if (
          this.form.detailCombos[row][column] != null) {
          this.form.detailCombos[row][column].setFocus();
          focused = true;
        }
      }
    }
    // If the requested cell could not take focus, focusNext starts from it. A negative row or
    // column means no focus is requested.
    if ((focusRow >= 0) && (focusColumn >= 0) && (!focused))
      this.form.focusNext(this.form.detailTexts, this.form.detailCombos, focusRow, focusColumn);
  }
}

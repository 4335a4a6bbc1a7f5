/*
 * Handles key presses in one field of a RecordEditorWindow, reaching its table and its Text and
 * CCombo grids through the TableEditorLoader context. F1 on a Text field runs the configured copy
 * action, or opens a MultiSelectDialog when only a choice list is set. F2 on a Text field runs the
 * "phrase" action. The up and down arrows validate the field and move focus. Each path that acts
 * first changes or validates the field and only then moves focus.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

final class KeyActionHandler implements KeyListener {
  private TableEditorLoader context;

  /**
   * Settings fixed at construction. copyKey and labelA pick the F1 behaviour, rowIndex and
   * columnIndex locate this field in the grids, and the rest are passed through to validateField.
   */
  private final String firstKeyName;
  private final String secondKeyName;
  private final int    sourceColumn;
  private final String copyKey;
  private final boolean flagA;
  private final String labelA;
  private final String labelB;
  private final String labelC;
  private final boolean flagB;
  private final String pasteKey;
  private final int    rowIndex;
  private final int    columnIndex;

  KeyActionHandler(TableEditorLoader context, String firstKeyName, String secondKeyName, int sourceColumn, String copyKey, boolean flagA, String labelA, String labelB, String labelC, boolean flagB, String pasteKey, int rowIndex, int columnIndex) {
    this.context = context;
    this.firstKeyName = firstKeyName;
    this.secondKeyName = secondKeyName;
    this.sourceColumn = sourceColumn;
    this.copyKey = copyKey;
    this.flagA = flagA;
    this.labelA = labelA;
    this.labelB = labelB;
    this.labelC = labelC;
    this.flagB = flagB;
    this.pasteKey = pasteKey;
    this.rowIndex = rowIndex;
    this.columnIndex = columnIndex;
  }

  public final void keyPressed(KeyEvent e) {
    RecordEditorWindow window = context.owner;
    Table table = context.owner.fieldTable;
    
    String firstKey = firstKeyName;
    String secondKey = secondKeyName;
    int sourceColumn = this.sourceColumn;
    String copyKey = this.copyKey;
    boolean flagA = this.flagA;
    String labelA = this.labelA;
    String labelB = this.labelB;
    String labelC = this.labelC;
    boolean flagB = this.flagB;
    String pasteKey = this.pasteKey;
    int rowIndex = this.rowIndex;
    int columnIndex = this.columnIndex;
    // The grids are read from the window on every press, so arrays the window replaces later are
    // the ones used.
    Text[][] textFields = context.owner.textFields;
    CCombo[][] comboFields = context.owner.comboFields;
    
    Text fieldA = null;
    // An SWT widget's toString starts with its class name, so the contains("Text") tests below
    // tell Text fields apart from CCombo ones.
    String currentFieldName = e.widget.toString();

    // Any key but F1 is handled in this block; F1 falls through to the copy or choice-list
    // handling at the end.
    if (e.keyCode != SWT.F1 && e.keyCode != SWT.F1) {
      // F2 counts only on a Text field. F2 on a combo is treated like any other non-F1 key and
      // returns unless it is an arrow.
      if (e.keyCode != SWT.F2 && e.keyCode != SWT.F2 || !currentFieldName.contains("Text")) {
        // navigation keys: validate, then move focus up or down
        if (e.keyCode != SWT.ARROW_UP && e.keyCode != SWT.UP && e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.DOWN) {
          return;
        }
        // Validation runs before focus moves, for both arrow directions.
        window.validateField(currentFieldName, table, firstKey, secondKey, sourceColumn, flagA, labelB, labelC, flagB, pasteKey, rowIndex, columnIndex, textFields, comboFields);
        if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.UP) {
          RecordEditorWindow.focusPreviousField(textFields, comboFields, rowIndex);
          return;
        }
        // Only the down arrow gets past here, and it reaches the shared focusNextField call after
        // the else branch.
        if (e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.DOWN) {
          return;
        }
      } else {
        System.err.println("F2 :" + e.keyCode);
        fieldA = (Text)e.widget;
        // The "phrase" action runs with the current text. The field is then fetched again from the
        // grid, its text is set to itself, and it is validated.
        window.runFieldAction(textFields, "phrase", fieldA.getText(), rowIndex, columnIndex);
        fieldA = textFields[rowIndex][columnIndex];
        fieldA.setText(fieldA.getText());
        window.validateField(currentFieldName, table, firstKey, secondKey, sourceColumn, flagA, labelB, labelC, flagB, pasteKey, rowIndex, columnIndex, textFields, comboFields);
      }
      // Reached by the down arrow and by F2 on a Text field.
      window.focusNextField(textFields, comboFields, rowIndex);
      return;
    }
    
    // copyKey takes precedence over labelA; with both empty, or on a combo, F1 does nothing.
    if (currentFieldName.contains("Text") && copyKey.length() > 0) {
      fieldA = (Text)e.widget;
      window.runFieldAction(textFields, copyKey, fieldA.getText(), rowIndex, columnIndex);
      fieldA = textFields[rowIndex][columnIndex];
      fieldA.setText(fieldA.getText());
      window.validateField(currentFieldName, table, firstKey, secondKey, sourceColumn, flagA, labelB, labelC, flagB, pasteKey, rowIndex, columnIndex, textFields, comboFields);
      window.focusNextField(textFields, comboFields, rowIndex);
    } else if (currentFieldName.contains("Text") && labelA.length() > 0) {
      // The MultiSelectDialog constructor opens the dialog and runs its event loop until the
      // dialog is disposed, so the cell update and focus move below happen only after the dialog
      // closes.
      new Thread(new MultiSelectDialog(window.shell, labelA, textFields, rowIndex, columnIndex)).start();
      window.updateTableCell(table, rowIndex, columnIndex, textFields);
      window.focusNextField(textFields, comboFields, rowIndex);
    }
  }

  public final void keyReleased(KeyEvent e)  {
  }
}

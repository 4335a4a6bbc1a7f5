package app.entry2;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Opens the fields of the selected master record in the edit table for editing: a Text (a CCombo
 * for fields with a list of values) in the value column (2) of every field; the cursor goes to
 * (row, col), none with -1. Built in the constructor on the UI thread, like the window's other
 * editors; the detail lines are opened by {@link FetchDataTask}.
 */
final class RefreshTask extends Thread implements Runnable {

    RecordEditor form;

    RefreshTask(RecordEditor form, int row, int col) {
        this.form = form;
        // saveFlag starts false; any edit or combo choice below sets it.
        form.editing = true;
        form.saveFlag = false;
        int rows = form.editTable.getItemCount();
        int columns = form.editTable.getColumnCount();
        form.editTexts = new Text[rows][columns];
        form.editCombos = new CCombo[rows][columns];
        // Stops at the shorter of the table rows and columnDefs. Rows past the end of columnDefs
        // get no editors and stay null.
        for (int i = 0; i < rows && i < form.columnDefs.size(); i++) {
            String[] def = (String[]) form.columnDefs.get(i);
            // Only column 2 is editable, and only when field 9 is not "x"; columns from 3 on are
            // opened read-only.
            for (int j = 2; j < columns; j++) {
                openCell(form, form.editTable, form.editTexts, form.editCombos, def, i, j,
                        j == 2 && !def[9].toLowerCase().equals("x"));
            }
        }
        // A negative or out-of-range position skips focusing. A cell that can't take the focus
        // passes it on through focusNext.
        if (row >= 0 && row < rows && col >= 0 && col < columns) {
            if (form.editTexts[row][col] != null && form.editTexts[row][col].getEditable()) {
                form.editTexts[row][col].setFocus();
            } else if (form.editCombos[row][col] != null) {
                form.editCombos[row][col].setFocus();
            } else {
                form.focusNext(form.editTexts, form.editCombos, row, col);
            }
        }
    }

    /**
     * One cell editor of the edit or the detail table with the window's handlers
     * (RecordEditor.applyInputMask, handleFocusEvent, handleKeyEvent); def is the field's definition.
     */
    static void openCell(final RecordEditor form, final Table table, final Text[][] texts, final CCombo[][] combos,
            final String[] def, final int i, final int j, boolean editable) {
        // A null definition is treated as varchar and is always shown read-only.
        final String type = def == null ? "varchar" : def[3];
        TableItem item = table.getItem(i);
        String value = item.getText(j);
        final Text text = new Text(table, SWT.BORDER | (type.contains("var") ? SWT.LEFT : SWT.RIGHT));
        texts[i][j] = text;
        text.setFont(DatabaseManager.fontRegistry.getFont(11));
        text.setText(value);
        TableEditor editor = new TableEditor(table);
        editor.horizontalAlignment = SWT.LEFT;
        editor.grabHorizontal = true;
        if (!editable || def == null) {
            text.setEditable(false);
            text.setBackground(new Color(form.display, new RGB(0, 255, 128)));
            editor.setEditor(text, item, j);
            return;
        }
        final String colName = def[1];
        final int digits = Integer.valueOf(def[5]);
        final boolean limitY = def[10].toLowerCase().equals("y");
        final boolean mustY = def[15].toLowerCase().equals("y");
        // The limit is field 4 plus the middle number of a three-part split spec: length 8 with
        // "a,2,b" allows 10 characters. A limit of 0 or less keeps the default.
        int limit = Integer.valueOf(def[4]);
        if (def[16].length() > 0) {
            String[] parts = def[16].replace(",", "@").split("@");
            if (parts.length == 3) {
                limit += Integer.valueOf(parts[1]);
            }
        }
        if (limit > 0) {
            text.setTextLimit(limit);
        }
        text.setBackground(new Color(form.display, new RGB(255, 255, 0)));
        // Numbers are shown with digits decimals; an empty value is not formatted.
        if (!type.contains("var") && value.length() > 0) {
            text.setText(DbUtil.formatCurrency(value, digits));
        }
        Control control = text;
        if (def[11].length() > 0) {
            final CCombo combo = new CCombo(table, SWT.READ_ONLY);
            combos[i][j] = combo;
            combo.setFont(DatabaseManager.fontRegistry.getFont(12));
            String[] items = def[11].replace(",", "@").split("@");
            combo.setItems(items);
            combo.setBackground(form.display.getSystemColor(SWT.COLOR_YELLOW));
            combo.setForeground(form.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
            // The first item starting with the stored value is selected; with no match, nothing
            // is.
            for (int k = 0; k < items.length; k++) {
                if (items[k].startsWith(value)) {
                    combo.select(k);
                    break;
                }
            }
            combo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    String selected = combo.getText();
                    // Only the part before '=' goes into the hidden text: "A=Apple" gives "A".
                    text.setText(selected.contains("=") ? selected.split("=")[0] : selected);
                    form.saveFlag = true;
                }
            });
            // The hidden text still holds the value, while the combo becomes the control that gets
            // the handlers.
            text.setEditable(false);
            text.setVisible(false);
            control = combo;
        } else {
            text.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    RecordEditor.applyInputMask(e, def[6]);
                }
            });
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    form.saveFlag = true;
                }
            });
        }
        editor.setEditor(control, item, j);
        Listener focus = new Listener() {
            public void handleEvent(Event e) {
                form.handleFocusEvent(e, table, colName, type, digits, limitY, def[13], def[14], mustY,
                        def[16], i, j, texts, combos);
            }
        };
        // Focus, traverse and key handling go on whichever control is shown, the text or the
        // combo.
        control.addListener(SWT.FocusIn, focus);
        control.addListener(SWT.FocusOut, focus);
        control.addListener(SWT.Traverse, focus);
        control.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                form.handleKeyEvent(e, table, colName, type, digits, def[0], limitY, def[12], def[13], def[14],
                        mustY, def[16], i, j, texts, combos);
            }
        });
    }
}

package app.grid;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Opens the fields of the selected record in the field table of {@link DataEntryWindow} for
 * editing: a Text (a CCombo for fields with a list of values) in the value column of every
 * field, with {@link CellEventHandler}, {@link CellKeyListener}, {@link CellStatusUpdater} and
 * {@link CellVerifyListener}; the cursor goes to the field (row, col). Built in the constructor
 * on the UI thread, like the window's other editors.
 */
final class EditorHolder extends Thread implements Runnable {

    DataEntryWindow window;

    EditorHolder(DataEntryWindow window, int row, int col) {
        this.window = window;
        // dirty marks the editors as open. editable stays false until a combo selection sets it.
        window.dirty = true;
        window.editable = false;
        int rows = window.fieldTable.getItemCount();
        int columns = window.fieldTable.getColumnCount();
        window.textCells = new Text[rows][columns];
        window.comboCells = new CCombo[rows][columns];
        boolean focused = false;

        // One table row per definition. Rows beyond fieldDefs get no editors.
        for (int i = 0; i < rows && i < window.fieldDefs.size(); i++) {
            final String[] def = (String[]) window.fieldDefs.get(i);
            final String textSpec = def[0];
            final String fieldName = def[1];
            final String type = def[3];
            // def[4] and def[5] must be numeric, or Integer.valueOf throws.
            final int decimals = Integer.valueOf(def[5]);
            final String mask = def[6];
            final boolean locked = def[9].toLowerCase().equals("x");
            final boolean required = def[10].toLowerCase().equals("y");
            final String comboItems = def[11];
            final String phrase = def[12];
            final String lookup = def[13];
            final String fillRule = def[14];
            final boolean nonBlank = def[15].toLowerCase().equals("y");
            final String splitRule = def[16];
            int extra = 0;
            if (splitRule.length() > 0) {
                String[] parts = splitRule.replace(",", "@").split("@");
                if (parts.length == 3) {
                    extra = Integer.valueOf(parts[1]);
                }
            }
            // For example, def[4] "10" with split rule "x,2,y" gives 12.
            int limit = Integer.valueOf(def[4]) + extra;
            TableItem item = window.fieldTable.getItem(i);

            // Columns 0 and 1 get no editor. Only column 2 can be edited; later columns are
            // read-only.
            for (int j = 2; j < columns; j++) {
                final int r = i;
                final int c = j;
                String value = item.getText(j);
                Text text = new Text(window.fieldTable, SWT.BORDER | (type.contains("var") ? SWT.LEFT : SWT.RIGHT));
                window.textCells[i][j] = text;
                text.setFont(DatabaseManager.fontRegistry.getFont(11));
                text.setText(value);
                if (locked || j != 2) {
                    text.setEditable(false);
                    text.setBackground(new Color(window.display, new RGB(0, 255, 128)));
                } else {
                    // A limit of 0 would be rejected by Text.setTextLimit.
                    if (limit > 0) {
                        text.setTextLimit(limit);
                    }
                    text.setBackground(new Color(window.display, new RGB(255, 255, 0)));
                    if (!type.contains("var")) {
                        // Non-var values are shown through formatCurrency with def[5] decimals.
                        text.setText(DbUtil.formatCurrency(value, decimals));
                    }
                }
                TableEditor editor = new TableEditor(window.fieldTable);
                editor.horizontalAlignment = SWT.LEFT;
                editor.grabHorizontal = true;

                if (j == 2 && !locked && comboItems.length() > 0) {
                    final CCombo combo = new CCombo(window.fieldTable, SWT.READ_ONLY);
                    window.comboCells[i][j] = combo;
                    combo.setFont(DatabaseManager.fontRegistry.getFont(12));
                    String[] items = comboItems.replace(",", "@").split("@");
                    combo.setItems(items);
                    combo.setBackground(window.display.getSystemColor(SWT.COLOR_YELLOW));
                    combo.setForeground(window.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
                    for (int k = 0; k < items.length; k++) {
                        // Preselects the first item that starts with the current value. An empty
                        // value selects nothing.
                        if (value.length() > 0 && items[k].startsWith(value)) {
                            combo.select(k);
                            break;
                        }
                    }
                    text.setEditable(false);
                    text.setVisible(false);
                    combo.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            String selected = combo.getText();
                            // Only the code before "=" goes into the hidden Text.
                            window.textCells[r][c].setText(selected.contains("=") ? selected.split("=")[0] : selected);
                            window.editable = true;
                        }
                    });
                    editor.setEditor(combo, item, j);
                } else {
                    editor.setEditor(text, item, j);
                    if (j == 2 && !locked && (textSpec.length() > 0 || phrase.length() > 0)) {
                        text.setToolTipText(textSpec.length() > 0 ? "呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次"
                                : "呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");
                        text.addMouseListener(new MouseAdapter() {
                            public void mouseDoubleClick(MouseEvent e) {
                                // Captured before the action, which may change the cell.
                                String widget = e.widget.toString();
                                if (textSpec.length() > 0) {
                                    window.runCellAction(window.textCells, textSpec, window.textCells[r][c].getText(), r, c);
                                } else {
                                    new Thread(new app.entry2.MultiSelectDialog(window.mainShell, phrase, window.textCells, r, c)).start();
                                }
                                window.validateCell(widget, window.fieldTable, fieldName, type, decimals, required,
                                        lookup, fillRule, nonBlank, splitRule, r, c, window.textCells, window.comboCells);
                                window.focusNextCell(window.textCells, window.comboCells, r);
                            }
                        });
                    }
                }

                CellEventHandler events = new CellEventHandler(this, fieldName, type, decimals, required,
                        lookup, fillRule, nonBlank, splitRule, i, j);
                CellKeyListener keys = new CellKeyListener(this, fieldName, type, decimals, textSpec, required,
                        phrase, lookup, fillRule, nonBlank, splitRule, i, j);
                CellStatusUpdater status = new CellStatusUpdater(this, limit, i, j);
                CellVerifyListener verify = new CellVerifyListener(this, mask);
                // Read-only Texts, including those hidden under combos, get no listeners. Combos
                // get no verify listener.
                if (text.getEditable()) {
                    text.addVerifyListener(verify);
                    text.addKeyListener(keys);
                    text.addModifyListener(status);
                    text.addListener(SWT.FocusIn, events);
                    text.addListener(SWT.FocusOut, events);
                    text.addListener(SWT.Traverse, events);
                }
                if (window.comboCells[i][j] != null) {
                    window.comboCells[i][j].addListener(SWT.FocusIn, events);
                    window.comboCells[i][j].addListener(SWT.FocusOut, events);
                    window.comboCells[i][j].addListener(SWT.Traverse, events);
                    window.comboCells[i][j].addKeyListener(keys);
                    window.comboCells[i][j].addModifyListener(status);
                }
                // Only the first matching cell takes focus.
                if (i == row && j == col && !focused) {
                    if (text.getEditable()) {
                        text.setFocus();
                        focused = true;
                    } else if (window.comboCells[i][j] != null) {
                        window.comboCells[i][j].setFocus();
                        focused = true;
                    }
                }
            }
        }
        // If the requested cell is read-only, focus moves on from its row.
        if (!focused) {
            window.focusNextCell(window.textCells, window.comboCells, row);
        }
        window.entryGroup.setText("按<Esc>結束編輯");
    }
}

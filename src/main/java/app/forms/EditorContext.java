package app.forms;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.LoginDialog;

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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * SWT.MouseDown on the table: a click on a cell opens the row for editing in place. Every column of
 * the row gets a Text (columns with a list of values also a CCombo); <Enter> checks the field and
 * moves on, F1 or a double click opens the field's picker, <Esc> or the last field ends the editing.
 * authRequired: the administrator must log in first.
 */
final class EditorContext implements Listener {
    private DataEntryWindow panel;
    private final boolean authRequired;

    EditorContext(final DataEntryWindow panel, final boolean authRequired) {
        this.panel = panel;
        this.authRequired = authRequired;
    }

    public final void handleEvent(Event event) {
        // An edit is already open. openEditors sets loaded, so further clicks are ignored until
        // editing ends.
        if (this.panel.loaded)
            return;
        Rectangle clientArea = this.panel.table.getClientArea();
        Point point = new Point(event.x, event.y);
        // The scan starts at the top visible row. It stops at the first row with no cell inside
        // the client area, so rows below the view are never searched.
        for (int row = this.panel.table.getTopIndex(); row < this.panel.table.getItemCount(); row++) {
            boolean visible = false;
            TableItem item = this.panel.table.getItem(row);
            for (int col = 0; col < this.panel.table.getColumnCount(); col++) {
                Rectangle bounds = item.getBounds(col);
                if (bounds.contains(point)) {
                    this.panel.selectedRow = row;
                    // Selection is recorded before the lock check, so a click on a locked column
                    // still selects the row.
                    this.panel.selectedKeys = RecordStore.getRowValues(this.panel.fieldDefs, this.panel.table, row);
                    // lockedColumns lists the editable column indexes as "@n@". For example,
                    // "@2@5@" allows columns 2 and 5 only. An empty value allows all columns.
                    if (this.panel.lockedColumns.length() > 0 && !this.panel.lockedColumns.contains("@" + col + "@"))
                        return;
                    if (!RecordStore.confirmRestrictedEdit(this.panel.shell, this.panel.formName, this.panel.fieldDefs, this.panel.table, row))
                        return;
                    if (this.authRequired) {
                        // The login dialog runs on its own thread. An empty authorized user
                        // afterwards means no edit.
                        new Thread(new LoginDialog(this.panel.shell, true)).start();
                        if (DatabaseManager.config.getAuthorizedUser().length() == 0)
                            return;
                    }
                    openEditors(row, col);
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
        final DataEntryWindow p = this.panel;
        TableItem item = p.table.getItem(row);
        int count = p.table.getColumnCount();
        // Set first so that mouse-downs on the table are ignored while the editors are open.
        p.loaded = true;
        p.dirty = false;
        p.textFields = new Text[count];
        p.comboFields = new CCombo[count];
        // Keeps the row's texts as they were before editing.
        p.history = new Vector();
        for (int k = 0; k < count; k++)
            p.history.addElement(item.getText(k));

        int column = 0;
        // The field index and the column index differ. A field with a join takes two columns. For
        // example, fields A and B (B with a join) fill columns 0, 1 and 2.
        for (int f = 0; f < p.fieldDefs.size() && column < count; f++) {
            String[] def = (String[]) p.fieldDefs.get(f);
            // "x" is compared case-sensitively here.
            boolean editable = !def[9].equals("x")
                    && (p.lockedColumns.length() == 0 || p.lockedColumns.contains("@" + column + "@"));
            openField(row, column, def, editable);
            column++;
            if (def[13].length() > 0 && column < count) {
                // the looked-up text beside a code column is shown, not edited
                openField(row, column, null, false);
                column++;
            }
        }

        p.setEditMode(false);
        // Focus goes to an editable Text in the clicked column first, then to its combo, and
        // otherwise to the next field.
        if (col < count && p.textFields[col] != null && p.textFields[col].getEditable())
            p.textFields[col].setFocus();
        else if (col < count && p.comboFields[col] != null)
            p.comboFields[col].setFocus();
        else
            p.focusNext(p.textFields, p.comboFields, col);
    }

    private void openField(final int row, final int column, final String[] def, boolean editable) {
        final DataEntryWindow p = this.panel;
        TableItem item = p.table.getItem(row);
        String value = item.getText(column);
        // A joined-name column has no definition, so it is treated as varchar and left-aligned.
        String type = def == null ? "varchar" : def[3];

        final Text text = new Text(p.table, SWT.BORDER | (type.contains("var") ? SWT.LEFT : SWT.RIGHT));
        text.setFont(DatabaseManager.fontRegistry.getFont(11));
        text.setText(value);
        p.textFields[column] = text;
        TableEditor tableEditor = new TableEditor(p.table);
        tableEditor.horizontalAlignment = SWT.LEFT;
        tableEditor.grabHorizontal = true;

        if (!editable) {
            text.setEditable(false);
            text.setBackground(new Color(p.display, new RGB(0, 255, 128)));
            tableEditor.setEditor(text, item, column);
            return;
        }

        // def[4] must be numeric. A three-part def[16] adds its middle part to the limit.
        int limit = Integer.valueOf(def[4]).intValue();
        if (def[16].length() > 0) {
            String[] parts = def[16].replace(",", "@").split("@");
            if (parts.length == 3)
                limit += Integer.valueOf(parts[1]).intValue();
        }
        // A limit of 0 would be rejected by Text.setTextLimit.
        if (limit > 0)
            text.setTextLimit(limit);
        text.setBackground(new Color(p.display, new RGB(255, 255, 0)));

        Control control = text;
        if (def[11].length() > 0) {
            final CCombo combo = new CCombo(p.table, SWT.READ_ONLY);
            combo.setFont(DatabaseManager.fontRegistry.getFont(12));
            String[] items = def[11].replace(",", "@").split("@");
            combo.setItems(items);
            for (int k = 0; k < items.length; k++) {
                // Preselects the first item that starts with the current value. An empty value
                // selects nothing.
                if (value.length() > 0 && items[k].startsWith(value)) {
                    combo.select(k);
                    break;
                }
            }
            combo.setBackground(p.display.getSystemColor(SWT.COLOR_YELLOW));
            combo.setForeground(p.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
            combo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    String selected = combo.getText();
                    text.setText(selected.contains("=") ? selected.split("=")[0] : selected);
                    p.dirty = true;
                }
            });
            // The Text stays hidden under the combo and keeps the code that check() validates.
            text.setEditable(false);
            text.setVisible(false);
            p.comboFields[column] = combo;
            control = combo;
        } else {
            text.addVerifyListener(new VerifyListener() {
                public void verifyText(VerifyEvent e) {
                    DataEntryWindow.filterInput(e, def[6]);
                }
            });
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    p.dirty = true;
                }
            });
            if (def[0].length() > 0) {
                text.setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");
                text.addListener(SWT.MouseDoubleClick, new Listener() {
                    public void handleEvent(Event e) {
                        pick(row, column, def);
                    }
                });
            }
        }
        tableEditor.setEditor(control, item, column);

        control.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // F1 opens the picker only for fields that have one and no combo.
                if (e.keyCode == SWT.F1 && def[0].length() > 0 && p.comboFields[column] == null) {
                    pick(row, column, def);
                } else if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN) {
                    // The arrow keys move to another field only after the current one passes the
                    // check.
                    if (!check(row, column, def, e.widget.toString()))
                        return;
                    if (e.keyCode == SWT.ARROW_UP)
                        DataEntryWindow.focusPrevious(p.textFields, p.comboFields, column);
                    else
                        p.focusNext(p.textFields, p.comboFields, column);
                }
            }
        });
        Listener focusAndKeys = new Listener() {
            public void handleEvent(Event e) {
                Control c = (Control) e.widget;
                if (e.type == SWT.FocusIn) {
                    c.setBackground(new Color(p.display, new RGB(255, 128, 0)));
                    if (c instanceof Text)
                        ((Text) c).selectAll();
                } else if (e.type == SWT.FocusOut) {
                    c.setBackground(new Color(p.display, new RGB(255, 255, 0)));
                } else if (e.type == SWT.Traverse) {
                    if (e.detail == SWT.TRAVERSE_RETURN) {
                        // This stops the default traversal. If the check fails, focus stays on
                        // this field.
                        e.doit = false;
                        if (check(row, column, def, e.widget.toString()))
                            p.focusNext(p.textFields, p.comboFields, column);
                        else
                            c.setFocus();
                    } else if (e.detail == SWT.TRAVERSE_ESCAPE) {
                        e.doit = false;
                        // Esc with no changes calls showProgress(false). With changes, it calls
                        // showProgress(true) only if the field is valid; otherwise editing stays
                        // open.
                        e.detail = SWT.TRAVERSE_NONE;
                        if (!p.dirty)
                            p.showProgress(false);
                        else if (check(row, column, def, e.widget.toString()))
                            p.showProgress(true);
                    }
                }
            }
        };
        control.addListener(SWT.FocusIn, focusAndKeys);
        control.addListener(SWT.FocusOut, focusAndKeys);
        control.addListener(SWT.Traverse, focusAndKeys);
    }

    /** DataEntryWindow.validateField with this column's definition. */
    private boolean check(int row, int column, String[] def, String widgetType) {
        DataEntryWindow p = this.panel;
        // There is nothing to check when the field is missing or already disposed.
        if (p.textFields[column] == null || p.textFields[column].isDisposed())
            return true;
        return p.validateField(widgetType, p.table, def[1], def[3],
                Integer.valueOf(def[5]).intValue(), def[10].equals("y"),
                def[13], def[14], def[15].equals("y"), def[16],
                row, column, p.textFields, p.comboFields);
    }

    /** F1 / double click: the field's picker, then the check and the next field. */
    private void pick(int row, int column, String[] def) {
        DataEntryWindow p = this.panel;
        p.pickValue(p.textFields, def[0], def[1], column);
        // Marked dirty even if the picker left the value unchanged.
        p.dirty = true;
        if (check(row, column, def, p.textFields[column].toString()))
            p.focusNext(p.textFields, p.comboFields, column);
    }
}

/*
 * Builds the editing widgets over the form's field table in its constructor. Each table row is
 * described by the columnInfo entry at the same index, and each cell from column 2 on gets a Text.
 * An editable column-2 cell with a combo list gets a read-only CCombo instead, with the Text
 * hidden behind it. For column 2, a combo list takes priority, then a multi-select keyword, then a
 * table lookup, and the matching selection or double-click listener is wired. Editable Texts and
 * all CCombos receive the same focus, traverse, verify, key and modify listeners, and the
 * requested cell gets focus.
 */
package app.table2;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Creates the field editing table with Text, CCombo, and TableEditor widgets.
 */
final class TableBuilder extends Thread implements Runnable {
	DataEntryWindow form;
	
	public TableBuilder(DataEntryWindow parent, final int focusRow, final int focusCol) {
		super();
		this.form = parent;

		// initialize
		form.loaded = true;

		// Both grids span every column, but columns 0 and 1 are not filled here and stay null.
		form.fieldTexts = new Text[form.fieldTable.getItemCount()][form.fieldTable.getColumnCount()];
		form.fieldCombos = new CCombo[form.fieldTable.getItemCount()][form.fieldTable.getColumnCount()];
		// create texts and combos, tableeditors
		boolean focusSet = false;
		for (int x=0; x<form.fieldTexts.length; x++) {
			String table_name      = ((String[])form.columnInfo.get(x))[0];
			String column_name     = ((String[])form.columnInfo.get(x))[1];
			String column_type     = ((String[])form.columnInfo.get(x))[3];
			// Entries 4 and 5 are parsed with Integer.valueOf, so a non-numeric value throws
			// before any widget of this row is made.
			int    column_length   = Integer.valueOf(((String[])form.columnInfo.get(x))[5]);
			String value_rule      = ((String[])form.columnInfo.get(x))[6];
			String edit_mode       = ((String[])form.columnInfo.get(x))[9];
			boolean key_filed      = ((String[])form.columnInfo.get(x))[10].toLowerCase().equals("y");
			String combo_list      = ((String[])form.columnInfo.get(x))[11];
			String keyword         = ((String[])form.columnInfo.get(x))[12];
			String default_value   = ((String[])form.columnInfo.get(x))[13];
			String lookup_column   = ((String[])form.columnInfo.get(x))[14];
			boolean null_permit    = ((String[])form.columnInfo.get(x))[15].toLowerCase().equals("y");
			String format_ptn      = ((String[])form.columnInfo.get(x))[16];
			
			int narrow_size = 0;
			// Commas and "@" both split the pattern, and only exactly three parts count; the
			// middle part widens the text limit. Example: "x,2,y" with entry 4 of "10" gives a
			// limit of 12, while "x,2" leaves it at 10.
			if (format_ptn.length()>0) {
				String[] out = format_ptn.replace(",", "@").split("@");
				if (out.length == 3) {
					narrow_size = Integer.valueOf(out[1]);
				}
			}
			int text_limit = narrow_size + Integer.valueOf(((String[])form.columnInfo.get(x))[4]);
			
			// add listeners to text
			TableItem current_row = form.fieldTable.getItem(x);
			for (int y=2; y<form.fieldTexts[x].length; y++) {
				String value = current_row.getText(y);
				
				int style = SWT.BORDER;
				// A type containing "var" is left-aligned; every other type is right-aligned.
				if (column_type.contains("var")) {
					style |= SWT.LEFT;
				}
				else {
					style |= SWT.RIGHT;
				}
				form.fieldTexts[x][y] = new Text(form.fieldTable, style);
				Font font = DatabaseManager.fontRegistry.getFont(11);
				form.fieldTexts[x][y].setFont(font);
				form.fieldTexts[x][y].setText(current_row.getText(y));

				// Edit mode "x", in any case, makes the cell read-only on a green background and
				// skips the text limit. Otherwise the limit applies and the background is yellow.
				if (edit_mode.toLowerCase().equals("x")) {
					form.fieldTexts[x][y].setBackground(new Color(form.display, new RGB(0, 255, 128)));
					form.fieldTexts[x][y].setEditable(false);
				}
				else {
					form.fieldTexts[x][y].setTextLimit(text_limit);
					form.fieldTexts[x][y].setBackground(new Color(form.display, new RGB(255, 255, 0)));
				}
				// For a non-"var" column, column 2 shows the original cell text run through
				// DbUtil.formatCurrency with the column length, replacing the raw text set above.
				if (y==2 && !column_type.contains("var")) {
					form.fieldTexts[x][y].setText(DbUtil.formatCurrency(value, column_length));
				}
				TableEditor fieldEditor = new TableEditor(form.fieldTable);
				// Branches are tried in order, so a column with a combo list never gets the
				// keyword or lookup listener, even if it has those too.
				if (y==2 && combo_list.length() > 0 && !edit_mode.toLowerCase().equals("x")) {
					form.fieldCombos[x][y] = new CCombo(form.fieldTable, SWT.READ_ONLY);
					form.fieldCombos[x][y].setText(value);
					form.fieldCombos[x][y].setTextLimit(text_limit);
					form.fieldCombos[x][y].setFont(DatabaseManager.fontRegistry.getFont(12));

					String[] items= combo_list.replace(",", "@").split("@");
					form.fieldCombos[x][y].setItems(items);
					form.fieldCombos[x][y].setBackground(form.display.getSystemColor(SWT.COLOR_YELLOW));
					form.fieldCombos[x][y].setForeground(form.display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
					
					// The hidden Text keeps the chosen code, so code that reads fieldTexts sees
					// the same value as the combo.
					form.fieldTexts[x][y].setEditable(false);
					form.fieldTexts[x][y].setVisible(false);
					
					int index = 0;
					// Picks the first item that starts with the cell value; an empty value matches
					// item 0. Example: with items "A=Apple,B=Banana" and value "B", index 1 is
					// selected and "B" goes into the Text. With no match the index stays 0, so the
					// Text takes item 0's code.
					for (int k=0; k<items.length; k++) {
						String item = form.fieldCombos[x][y].getItem(k);
						if (item.startsWith(value)) {
							form.fieldCombos[x][y].select(k);
							index = k;
							break;
						}
					}
					String item = form.fieldCombos[x][y].getItem(index);
					if (item.contains("=")) {
						String[] vals = item.split("=");
						if (vals.length>0) {
							form.fieldTexts[x][y].setText(vals[0]);
						}
					}
					else {
						form.fieldTexts[x][y].setText(item);
					}
					fieldEditor.horizontalAlignment = SWT.LEFT;
					fieldEditor.grabHorizontal = true;
					fieldEditor.setEditor(form.fieldCombos[x][y], current_row, y);

					form.fieldCombos[x][y].addSelectionListener(new ComboSelectionListener(this, x, y, column_name, column_type, column_length, key_filed, default_value, lookup_column, null_permit, format_ptn));
				}
				// multi-select list
				else if (y==2 && keyword.length() > 0 && !edit_mode.toLowerCase().equals("x")) {
					form.fieldTexts[x][y].setEditable(true);
					form.fieldTexts[x][y].setVisible(true);
					form.fieldTexts[x][y].setToolTipText("呼叫複選單方法 :\n\n按F1\n點擊滑鼠兩次");

					fieldEditor.horizontalAlignment = SWT.LEFT;
					fieldEditor.grabHorizontal = true;
					fieldEditor.setEditor(form.fieldTexts[x][y], current_row, y);

					form.fieldTexts[x][y].addMouseListener( new DoubleClickListener(this, keyword, x, y) );
				}
				// lookup rule
				else if (y==2 && table_name.length() > 0 && !edit_mode.toLowerCase().equals("x")) {
					form.fieldTexts[x][y].setEditable(true);
					form.fieldTexts[x][y].setVisible(true);
					form.fieldTexts[x][y].setToolTipText("呼叫選單方法 :\n\n按F1\n點擊滑鼠兩次");

					fieldEditor.horizontalAlignment = SWT.LEFT;
					fieldEditor.grabHorizontal = true;
					fieldEditor.setEditor(form.fieldTexts[x][y], current_row, y);

					form.fieldTexts[x][y].addMouseListener( new TextDoubleClickListener(this, table_name, x, y, column_name, column_type, column_length, key_filed, default_value, lookup_column, null_permit, format_ptn) );
				}
				else {
					// Columns past 2 are made read-only here. A column-2 cell keeps the
					// editability set by the edit-mode check.
					if (y != 2) {
						form.fieldTexts[x][y].setEditable(false);
					}
					fieldEditor.horizontalAlignment = SWT.LEFT;
					fieldEditor.grabHorizontal = true;
					fieldEditor.setEditor(form.fieldTexts[x][y], current_row, y);
				}
				
				// Column 3 is recolored green with blue text, whatever its edit mode.
				if (y==3) {
					form.fieldTexts[x][y].setBackground(new Color(form.display, new RGB(0, 255, 128)));
					form.fieldTexts[x][y].setForeground(new Color(form.display, new RGB(0, 0, 255)));
				}
				
				FieldEventListener listener = new FieldEventListener(this, column_name, column_type, column_length, key_filed, default_value, lookup_column, null_permit, format_ptn, x, y);
				ModifyListener mod_listener = new FieldModifyListener(this, text_limit, x, y);
				VerifyListener ver_listener = new FieldVerifyListener(this,value_rule);
				KeyListener   key_listener = new FieldKeyListener(this, column_name, column_type, column_length, table_name, key_filed, keyword, default_value, lookup_column, null_permit, format_ptn, x, y);
				
				// Listeners are built for every cell but attached only to editable Texts and to
				// combos. A combo cell's Text is non-editable, so only its combo gets them, and
				// read-only cells get none.
				if (form.fieldTexts[x][y] != null && form.fieldTexts[x][y].getEditable()) {
					form.fieldTexts[x][y].addVerifyListener(ver_listener);

					form.fieldTexts[x][y].addKeyListener(key_listener);
					form.fieldTexts[x][y].addModifyListener(mod_listener);
					
					form.fieldTexts[x][y].addListener(SWT.FocusIn,listener);
					form.fieldTexts[x][y].addListener(SWT.FocusOut,listener);
					form.fieldTexts[x][y].addListener(SWT.Traverse,listener);
				}
				if (form.fieldCombos[x][y] != null) {
					form.fieldCombos[x][y].addListener(SWT.FocusIn,listener);
					form.fieldCombos[x][y].addListener(SWT.FocusOut,listener);
					form.fieldCombos[x][y].addListener(SWT.Traverse,listener);
					form.fieldCombos[x][y].addVerifyListener(ver_listener);
					form.fieldCombos[x][y].addKeyListener(key_listener);
					form.fieldCombos[x][y].addModifyListener(mod_listener);
				}				
				// focus to specific text
				if (x==focusRow && y==focusCol) {
					if (form.fieldTexts[x][y] != null && form.fieldTexts[x][y].getEditable()) {
						form.fieldTexts[x][y].setFocus();
						focusSet = true;
					}
					else if (form.fieldCombos[x][y] != null) {
						form.fieldCombos[x][y].setFocus();
						focusSet = true;
					}
				}
			}
		}
		// Negative coordinates request no focus. Otherwise, if the requested cell had no focusable
		// widget, focusNext starts from that position.
		if (focusRow >= 0 && focusCol >= 0) {
			if (!focusSet) {
				// set focus to next
				form.focusNext(form.fieldTexts, form.fieldCombos, focusRow, focusCol);
			}
		}
	}

}

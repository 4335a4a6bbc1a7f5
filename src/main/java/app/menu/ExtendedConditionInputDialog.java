/*
 * Shows a form built from wider parameter records, one row per record, and blocks until the user
 * confirms or cancels. The constructor disables the caller and builds, for each row, a label, a
 * text field and either an option combo or a picker button. It then runs its own event loop until
 * the shell is disposed and re-enables the caller. A record marked "x" becomes a read-only,
 * recoloured row whose combo or picker is hidden. The combo, picker, key and mask listeners reach
 * the rows through the shared textFields array by index, and the confirm listener receives the
 * record vector.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ExtendedConditionInputDialog extends Thread implements
		Runnable {

	// 類別變數宣告區
	private Display display;
	private Cursor cursor;
	Shell shell;
	private Group fieldGroup;
	private Group buttonGroup;
	
	Text[] textFields;
	Button cancelButton;
	Button confirmButton;
	
	// 建構子 - 建立前端條件輸入介面, 提供資料條件庫指定內定值用
	public ExtendedConditionInputDialog(Shell currentShell, String sourceCommand,
			final Vector parameters) {
		
		// With no records nothing is built and the caller is never disabled.
		if (parameters.size() == 0) {
			return; // 沒有須指定的內定值, 這一離開
		}

		// The caller stays disabled until after the try block, whether the dialog ends normally or
		// fails.
		currentShell.setEnabled(false);
		try {
			display = Display.getDefault();
			shell = new Shell(currentShell, SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			Monitor[] screens = display.getMonitors(); 
			// Height adds 32 pixels per row to a 290 base and is capped at the first monitor's
			// height, e.g. 5 rows give 450.
			int height = 290 + (parameters.size() * 32);
			if (height > screens[0].getBounds().height) {
				height = screens[0].getBounds().height;
			}
			
			shell.setLayout(new GridLayout(1, false));
			shell.setSize(560, height);
			// Centres the 560-pixel window on the first monitor; max(0, ...) stops it from
			// starting left of or above the monitor.
			int positionX = screens[0].getBounds().x + Math.max(0, (screens[0].getBounds().width - 560) / 2);
			int positionY = screens[0].getBounds().y + Math.max(0, (screens[0].getBounds().height - height) / 2);
			// Keeps at least 10 pixels from the top when the window is as tall as the screen.
			if (positionY < 10) {
				positionY = 10;
			}
			shell.setBounds(positionX, positionY, 560, height);
			shell.setBackground(new Color(display, new RGB(0xFF, 0x80, 0x40)));
			shell.setText("條件輸入視窗");

			// 指定 Group 群組, 可連續指定不同顏色的框框
			Composite parent = new Composite(shell, SWT.NONE);
			parent.setLayoutData(new GridData(GridData.FILL_BOTH));
			parent.setLayout(new GridLayout(1, true));
			
			// Replaces the layout just set with a fresh one-column grid that holds only the field
			// group.
			GridLayout js = new GridLayout();
				js.numColumns = 1;
			parent.setLayout(js);
			
			fieldGroup = new Group(parent, SWT.NONE);
			// Three columns per row: label, text field, then a combo or a picker button.
			fieldGroup.setLayout(new GridLayout(3, false));
			fieldGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			fieldGroup.setText("");
			fieldGroup.setBackground(new Color(display, new RGB(0, 0xFF, 0x80)));

			Label label;
			Button button;
			Combo combo;
			textFields = new Text[parameters.size()];
			
			// Set to 1 once an editable field has taken focus, so only the first editable field
			// gets it.
			int colorMark = 0;
			for (int i = 0; i < parameters.size(); i++) {
                // Element use: [0] field type for defaults and pickers, [1] data type passed to
                // the picker, [2] label text, [4] maximum length, [6] input mask, [7] "x" in any
                // case for read-only, [8] initial content, [11] optional option list.
                String[] field = ((String[]) parameters.get(i));
		           	final String tagName = field[0];
					final String dataType = field[1];
		           	final String labelText = field[2];
		           	// A non-numeric length throws here and is handled by the outer catch, which
		           	// closes the dialog.
		           	final int stringLength = Integer.valueOf(field[4]);
		           	final String validator = field[6];
		           	final boolean isEditable = !field[7].toLowerCase().equals("x");
		           	final String content = field[8];
                    // Records shorter than twelve elements have no option list, so they get a
                    // picker button instead of a combo.
                    final String options = (field.length >= 12) ? field[11] : "";
                
                label = new Label(fieldGroup, SWT.RIGHT);
                label.setText(labelText);
                label.setFont(DatabaseManager.fontRegistry.getFont(12));
                // Blue labels mark editable rows and red labels mark read-only ones.
                label.setForeground(isEditable ? new Color(display, new RGB(0x00, 0x00, 0xFF)) : new Color(display, new RGB(0xFF, 0x00, 0x00)));
                label.setBackground(fieldGroup.getBackground());
                label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
			    
				// Given content wins. Empty content falls back to a value chosen by field type,
				// e.g. "month" takes the slash-free result of DbUtil.getDate cut to six
				// characters, "shift" gives "1", and unknown types give an empty string.
				String fills = (content.length() == 0) ?
					((tagName.equals("date")) ? DbUtil.getDate() :
					((tagName.equals("date_tw")) ? DbUtil.getRocDate() :
					(tagName.equals("year")) ? DbUtil.currentYear() :
					(tagName.equals("time"))
							? DbUtil.getTime()
							: (tagName.equals("date_time"))
									? DbUtil.getDateTime()
									: (tagName.equals("month"))
											? DbUtil.getDate().replace("/", "").substring(0, 6)
											: ((tagName.equals("month_tw")) ? DbUtil.rocYearMonth()
													: (tagName.equals("shift"))
															? "1" : ""))) : content;
				
                textFields[i] = new Text(fieldGroup, SWT.SINGLE | SWT.BORDER);
                textFields[i].setTextLimit(stringLength);
                textFields[i].setFont(DatabaseManager.fontRegistry.getFont(12));
                textFields[i].setText(fills);
                textFields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

                // Read-only fields still show their value and get the pink background set below
                // instead of white.
                textFields[i].setEditable(isEditable);
                
                // 第一個可編輯欄位取得焦點
                if (colorMark == 0) {
                	 if (isEditable) {
                	    textFields[i].setFocus();
                	 	colorMark = 1;
                	 }
                }
                
                textFields[i].setBackground(isEditable ? new Color(display, new RGB(255, 255, 255)) : new Color(display, new RGB(255, 120, 255)));
                
                // The option string is split on both "," and "@", e.g. "A=Apple,B=Banana" gives
                // two items. ComboSelectionListener later copies the part before "=" into the text
                // field.
                if (options.length() > 0) {
				    combo = new Combo(fieldGroup, SWT.READ_ONLY);
                    combo.setText(content);
                    combo.setTextLimit(stringLength);
                    combo.setFont(DatabaseManager.fontRegistry.getFont(11));
                    String[] items = options.replace(",", "@").split("@");
                    combo.setItems(items);
                    combo.setBackground(display.getSystemColor(SWT.COLOR_YELLOW));
                    combo.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
                    combo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
                    
                    // 找尋對應指定的 Item
                    for (int j = 0; j < items.length; j++) {
                    	// Selects the first item that starts with the content, e.g. content "B"
                    	// selects "B=Banana"; empty content matches the first item.
                    	if (combo.getItem(j).startsWith(content)) {
                    		combo.select(j);
                    		combo.setText(content);
                    		break;
                    	}
                    }
                    combo.addSelectionListener(new ComboSelectionListener(this, i));
                    
                				// A read-only row keeps the combo's grid cell but hides the combo,
                				// so the value cannot be changed through it.
                				if (!isEditable) {
                					combo.setVisible(false);
                				}
                } else {
                	button = new Button(fieldGroup, SWT.BORDER | SWT.PUSH | SWT.BOLD);
	                button.setFont(DatabaseManager.fontRegistry.getFont(10));
	                button.setImage(DatabaseManager.imageRegistry.getImageByName("Calendar"));
	                button.setCursor(new Cursor(display, SWT.CURSOR_HELP));
	                button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, true, 1, 1));
	                button.addSelectionListener(new PickerButtonListener(this, tagName, button, i, sourceCommand, dataType));
	                
	                // The picker is hidden when the row has no field type or is read-only; hidden,
	                // it still holds its cell.
	                if ((tagName.length() == 0) || !isEditable) {
	                    button.setVisible(false);
	                }
                }
                
                final KeyNavigationListener skl = new KeyNavigationListener(this, i, parameters);
                final InputMaskVerifier mask = new InputMaskVerifier(this, validator);

                textFields[i].addVerifyListener(mask);
                textFields[i].addKeyListener(skl);
				}
			    
			    // The bottom group lays out cancel and confirm side by side.
			    buttonGroup = new Group(shell, SWT.NONE);
				buttonGroup.setLayout(new GridLayout(2, false));
				buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				buttonGroup.setBackground(new Color(display, new RGB(0, 116, 168)));
				
                 cancelButton = new Button(buttonGroup, SWT.PUSH);
		         cancelButton.setFont(DatabaseManager.fontRegistry.getFont(11));
		         cancelButton.setText("取消");
		         cancelButton.setCursor(cursor);
		         cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                 cancelButton.addSelectionListener(new PanelCancelListener(this));

		         confirmButton = new Button(buttonGroup, SWT.PUSH);
		         confirmButton.setFont(DatabaseManager.fontRegistry.getFont(11));
		         confirmButton.setText("確認");
		         confirmButton.setCursor(cursor);
		         confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		         // The confirm listener receives the full record vector along with this dialog.
		         confirmButton.addSelectionListener(new PanelConfirmListener(this, parameters));

				shell.setActive();
				shell.open();
								
				// Nested event loop: the constructor returns only once the shell is disposed.
				while (!shell.isDisposed()) {
					if (!display.readAndDispatch()) {
					    display.sleep();
					}
				}
			} catch (Exception e) {
				// Logs the class name, the method name and the exception to standard error, then
				// tries to close the shell.
				System.err.println(new StringBuilder(String.valueOf(SqlUtil
						.getClassName()))
						.append(".")
						.append(Thread.currentThread().getStackTrace()[1]
								.getMethodName()).append("  : ").append(e)
						.toString());
				// The shell may be null when the failure came before it was created, so closing
				// errors are ignored.
				try {
					shell.close();
				} catch (Exception ex) {
					// 關閉失敗時忽略
				}
			}
			
		// Runs on both the normal and the failure path, so the caller is usable again.
		currentShell.setEnabled(true);

	}

}

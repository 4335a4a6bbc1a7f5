/*
 * Shows a form with one labelled text field per parameter and blocks until the user confirms or
 * cancels. The constructor does all the work: it disables the calling shell, builds the rows, runs
 * its own event loop until the shell is disposed, then re-enables the caller. Each row gets an
 * input filter, Enter and Up-arrow navigation, and a picker button that writes back into its
 * field. Confirm copies every field into the shared query state rows and marks them ready, while
 * cancel marks them not ready. Saved rows become the next dialog's starting values when their
 * count matches.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import imaging.PixelBuffer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

// 條件輸入視窗, 依參數逐一建立輸入欄位
public final class ConditionInputDialog extends Thread implements Runnable {
	
	// 類別變數宣告區
	private Display display;
	private Cursor cursor;
	Shell shell;
	private Group group;
	
	private Button cancelButton;
	Button confirmButton;
	
	Text[] textFields;

	// 建構子 - 建立前端條件輸入介面, 提供資料條件庫指定內定值用
	// 每個參數: [0] 標籤 [1] 長度 [2] 輸入限制 [3] 類型 [4] 預設值 (可省略)
	public ConditionInputDialog(Shell currentShell, String sourceCommand,
			Vector parameters) {
		PixelBuffer filter = new PixelBuffer();
		// The inner constructor runs the whole dialog, including its event loop, before this
		// thread object is created and started.
		Thread thread = new Thread(new ConditionInputDialog(currentShell, sourceCommand, parameters, ""));
		thread.start();
	}
	
	public ConditionInputDialog(Shell currentShell, String sourceCommand,
			final Vector parameters, String title) {
		
		PixelBuffer pb = new PixelBuffer();
		
		// With no parameters nothing is built and the calling shell is never disabled, so there is
		// nothing to restore.
		if (parameters.size() == 0) {
			return; // 沒有須指定的內定值, 這一離開
		}

		// The caller stays disabled while this dialog's event loop runs; it is re-enabled after
		// the try block on both the normal and the failure path.
		currentShell.setEnabled(false);
		try {
				int length;
			display = Display.getDefault();
			shell = new Shell(currentShell, SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			Monitor[] screens = display.getMonitors(); 
			
				// Height grows by 33 pixels per field from a 290 base and is capped at the first
				// monitor's height, e.g. 4 fields give 422.
				int height = 290 + parameters.size() * 33;
			if (height > screens[0].getBounds().height) {
				height = screens[0].getBounds().height;
			}

			shell.setLayout(new GridLayout(1, false));
			shell.setSize(600, height);
				// Centres the 600-pixel-wide window on the first monitor, e.g. a 1920-wide monitor
				// at x 0 gives x 660; max(0, ...) keeps a wider window from starting left of the
				// monitor.
				int positionX = screens[0].getBounds().x + Math.max(0, (screens[0].getBounds().width - 600) / 2);
				int positionY = screens[0].getBounds().y + Math.max(0, (screens[0].getBounds().height - height) / 2);
			// Keeps at least a 5-pixel gap from the top when the window fills the screen height.
			if (positionY < 5) {
				positionY = 5;
			}
			shell.setBounds(positionX, positionY, 600, height);
			shell.setBackground(new Color(display, new RGB(0xFF, 0x80, 0x40)));
			shell.setText((title.length() > 0) ? title : "條件輸入視窗");

			Composite parent = new Composite(shell, SWT.NONE);
			parent.setLayoutData(new GridData(GridData.FILL_BOTH));
			parent.setLayout(new GridLayout(1, true));
			
			// Replaces the one-column layout just set with a gapless three-column grid, so each
			// parameter row is label, text field, picker button.
			GridLayout js = new GridLayout();
				js.horizontalSpacing = 0;
				js.verticalSpacing = 0;
				js.marginBottom = 0;
				js.marginLeft = 0;
				js.marginRight = 0;
				js.marginTop = 0;
				js.numColumns = 3;
			parent.setLayout(js);
			
			Label label;
			Button button;	
			// One text field per parameter, indexed like the parameters, so listeners can address
			// a row and its neighbours by index.
			textFields = new Text[parameters.size()];
			
				String[] pp;
            for (int i = 0; i < parameters.size(); i++) {
            	pp = ((String[]) parameters.get(i));
            	
					// pp[2] is the input filter mode; pp[3] is the field type, which chooses the
					// default value and the picker.
					String fieldTag = pp[0];
					String fieldValidator = pp[2];
            	    final String fieldRestriction = pp[3];
            	
					// A non-numeric length throws here, and the outer catch then logs the error
					// and closes the dialog.
					length = Integer.valueOf(pp[1]);
                label = new Label(parent, SWT.RIGHT);
                label.setText(fieldTag);
                label.setFont(DatabaseManager.fontRegistry.getFont(11));
                label.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
                label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			    
                textFields[i] = new Text(parent, SWT.SINGLE | SWT.BORDER);
                textFields[i].setTextLimit(length);
                textFields[i].setFont(DatabaseManager.fontRegistry.getFont(11));
                // Previously confirmed rows are reused only when their count equals the parameter
                // count. Otherwise the default comes from the type: DbUtil.getDate, getRocDate,
                // currentYear, getTime, getDateTime or rocYearMonth; "month" gives the first six
                // characters of the slash-free date; "shift" gives "1"; any other type gives an
                // empty string.
                textFields[i].setText((DatabaseManager.queryState.rows
                    .size() == parameters.size()) ? (String) DatabaseManager.queryState.rows.get(i)
                    : ((fieldRestriction.equals("date")) ? DbUtil
                        .getDate()
                        : ((fieldRestriction.equals("date_tw")) ? DbUtil
                            .getRocDate()
                                : (fieldRestriction.equals("year")) ? DbUtil
                                    .currentYear()
                                    : (fieldRestriction
                                        .equals("time")) ? DbUtil
                                        .getTime()
                                        : (fieldRestriction
                                            .equals("date_time")) ? DbUtil
                                            .getDateTime()
                                            : (fieldRestriction
                                                .equals("month")) ? DbUtil
                                                .getDate().replace("/", "")
                                                .substring(0, 6)
                                                : ((fieldRestriction
                                                    .equals("month_tw")) ? DbUtil
                                                    .rocYearMonth()
                                                        : (fieldRestriction
                                                            .equals("shift")) ? "1"
                                                            : ""))));
                		// 下列情形 將 Input 內的值替代定義值
                		if (pp.length == 5) {
                		// A fifth element, when present and non-empty, overrides both the reused
                		// row and the type default.
                		if (pp[4].length() > 0) {
                		textFields[i].setText(pp[4]);
                		}
                		}
                textFields[i].setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
                
                button = new Button(parent, SWT.BORDER | SWT.PUSH | SWT.BOLD);
                button.setFont(DatabaseManager.fontRegistry.getFont(10));
                // Every row gets a picker button so the grid stays three columns wide.
                button.setImage(DatabaseManager.imageRegistry.getImageByName("Calendar"));
                button.setCursor(new Cursor(display, SWT.CURSOR_HELP));
                button.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
                // The listener gets this dialog, the row index and the source command, so it can
                // write its result back into textFields[i].
                button.addSelectionListener(new DateButtonListener(this, fieldRestriction, button, i, sourceCommand));
					
					// A hidden button still keeps its grid cell, so rows without a type stay
					// aligned.
					if (fieldRestriction.length() == 0) {
					    button.setVisible(false);
					}
				
                // The navigator uses the parameter vector only for its size, to know which field
                // is last.
                final FieldKeyNavigator skl = new FieldKeyNavigator(this, i, parameters);
                final InputFilterListener ifl = new InputFilterListener(this, fieldValidator);

                textFields[i].addVerifyListener(ifl);
                textFields[i].addKeyListener(skl);
				}
				
			// The bottom strip holds the cancel and confirm buttons side by side in two columns.
			group = new Group(shell, SWT.NONE);
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			group.setBackground(new Color(display, new RGB(0, 116, 168)));
				
      cancelButton = new Button(group, SWT.PUSH);
      cancelButton.setFont(DatabaseManager.fontRegistry.getFont(10));
      cancelButton.setText("取消");
      cancelButton.setCursor(cursor);
      cancelButton.setLayoutData(new GridData(SWT.FILL,
					SWT.CENTER, true, false));
      // Cancel and confirm both close the shell, which ends the event loop below.
      cancelButton.addSelectionListener(new CancelDialogListener(this));

      confirmButton = new Button(group, SWT.PUSH);
      confirmButton.setFont(DatabaseManager.fontRegistry.getFont(10));
      confirmButton.setText("確認");
      confirmButton.setCursor(cursor);
      confirmButton.setLayoutData(new GridData(SWT.FILL,
					SWT.CENTER, true, false));
      confirmButton.addSelectionListener(new ConfirmDialogListener(this));

			shell.setActive();
			shell.open();
				
			// Nested event loop: the constructor returns only after the shell is disposed by
			// cancel, confirm or the window's close box.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
				    display.sleep();
				}
			}

			} catch (Exception e) {
				// Logs the class name, the method name and the exception to standard error.
				System.err.println(new StringBuilder(String.valueOf(SqlUtil
						.getClassName()))
						.append(".")
						.append(Thread.currentThread().getStackTrace()[1]
								.getMethodName()).append("  : ")
						.append(e).toString());
			// The shell may be null if the failure came before it was created, so any error from
			// closing it is ignored.
			try {
				shell.close();
			} catch (Exception ex) {
				// 關閉失敗時忽略
			}
		}
		
		// Runs after both normal completion and a caught failure, which makes the calling shell
		// usable again.
		currentShell.setEnabled(true);

	}

}

/*
 * Shows a blocking on-screen keyboard window for entering a short string by pointer. The
 * constructor builds every widget, opens the window and runs its own SWT event loop until the
 * window is disposed, with the parent shell disabled the whole time. Each letter, special, digit,
 * cancel and confirm button gets a listener constructed with this instance. handleKey applies one
 * key code to the text field, appending, deleting or truncating to maxLength. The starting text is
 * also written to DatabaseManager.queryState.text before any widget exists.
 */
package app.menu;

import app.common.DatabaseManager;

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
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Although it extends Thread, the widgets are created and the event loop runs inside the
 * constructor on the calling thread.
 */
public final class VirtualKeyboardDialog extends Thread implements Runnable {
	
	private Display display;
	/**
	 * Window owned by this instance; disposing it ends the constructor's event loop and lets the
	 * constructor return.
	 */
	Shell dialog;
	private Cursor cursor;
	
	private Group inputGroup, keyboardGroup, digitGroup, buttonGroup;
	
	/**
	 * Single-line field holding the entered text; handleKey reads it and writes it back whole on
	 * every key.
	 */
	Text input;
	private Button cancelButton, confirmButton;
	
	/**
	 * Length cap enforced twice, by the field's text limit and by truncation in handleKey; the
	 * constructor replaces the default 16 with its argument.
	 */
	int maxLength = 16;
	
	/**
	 * Only the first character of each entry is read, and its image index is letter minus
	 * upperCaseBase, so "Q" (81) gives 16.
	 */
	String[] topRowLetters = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" };
	String[] middleRowLetters = { "A", "S", "D", "F", "G", "H", "J", "K", "L" };
	String[] bottomRowLetters = { "Z", "X", "C", "V", "B", "N", "M" };
	
	/**
	 * Only the length is read here: it fixes ten special buttons, whose images and listeners are
	 * chosen by index, not by these strings.
	 */
	String[] specialKeys = { "小寫", "大寫", " ", "/", "+", "-", ".", ":", "@", "_" };
	
	ToolItem[] topRowItems, middleRowItems, bottomRowItems;
	private ToolItem[] specialItems;
	
	/**
	 * Char code of 'A'; it maps letters to image indexes 0 to 25, and in handleKey code c becomes
	 * char c + upperCaseBase - 65, so with 65 code 81 gives 'Q'.
	 */
	int upperCaseBase = 65;
	
	public VirtualKeyboardDialog(Shell parent, String message, String text, int maxLength, boolean isPlainText, boolean hasCursor) {
		
		this.maxLength = maxLength;
		// Stored before any widget is built, so the shared state holds the starting text even if
		// construction later fails.
		DatabaseManager.queryState.text = text;
		
		// The shell is created with SWT.CLOSE only, so disabling the parent is what stops input to
		// it while the keyboard is open.
		parent.setEnabled(false);
		
		final int WIDTH = 988;
		final int HEIGHT = 638;
		
		try {
			
			this.display = Display.getDefault();
			dialog = new Shell(parent, SWT.CLOSE);
			this.cursor = new Cursor(display, SWT.CURSOR_HAND);
			
			Monitor[] monitors = display.getMonitors();
			dialog.setLayout(new GridLayout(1, false));
			dialog.setSize(WIDTH, HEIGHT);
		    // Centres on the first monitor: a 1920-wide monitor at x 0 gives 0 + (1920 - 988) / 2
		    // = 466; a monitor narrower than 988 puts the window at its left edge instead of a
		    // negative offset.
		    int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - WIDTH) / 2);
		    int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - HEIGHT) / 2);
		    dialog.setBounds(x, y, WIDTH, HEIGHT);
			
			dialog.setBackground(new Color(display, new RGB(255, 128, 64)));
			dialog.setText("");
			
			Composite inputComposite = new Composite(dialog, SWT.NONE);
			inputComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			inputComposite.setLayout(new GridLayout(1, false));
			
			// Replaces the one-column layout just set; two columns let the keyboard and digit
			// groups sit side by side while the input group spans both.
			GridLayout inputCompositeLayout = new GridLayout();
			inputCompositeLayout.numColumns = 2;
			inputComposite.setLayout(inputCompositeLayout);
			
			// 輸入物件群組
			this.inputGroup = new Group(inputComposite, SWT.NONE);
			inputGroup.setLayout(new GridLayout(1, false));
			inputGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			inputGroup.setText("");
			inputGroup.setBackground(new Color(display, new RGB(255, 255, 208)));
			
			Label label = new Label(inputGroup, SWT.LEFT);
			label.setFont(DatabaseManager.fontRegistry.getFont(14));
			label.setText(message + " (長度限制 " + this.maxLength + " 碼)");
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
			
			this.input = new Text(inputGroup, SWT.BORDER | SWT.SINGLE);
			// Mirrors maxLength so keys typed on a physical keyboard are capped the same way as
			// handleKey's truncation.
			this.input.setTextLimit(this.maxLength);
			this.input.setFont(DatabaseManager.fontRegistry.getFont(14));
			this.input.setText(text);
			this.input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
			
			if (!isPlainText) {
				this.input.setEchoChar('*');
			}
			
			// Places the caret after the starting text, matching handleKey, which always works at
			// the end.
			this.input.setSelection(this.input.getText().length());
			
			// 鍵盤群組
			this.keyboardGroup = new Group(inputComposite, SWT.NONE);
			keyboardGroup.setLayout(new GridLayout(1, false));
			keyboardGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			keyboardGroup.setText("");
			keyboardGroup.setBackground(new Color(display, new RGB(0, 128, 0)));
			keyboardGroup.setEnabled(true);
			
			// 上排英文字母
			ToolBar topRowToolBar = new ToolBar(keyboardGroup, SWT.FLAT);
			topRowToolBar.setBackground(keyboardGroup.getBackground());
			topRowToolBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			topRowItems = new ToolItem[topRowLetters.length];
			for (int i = 0; i < topRowLetters.length; i++) {
				char letter = topRowLetters[i].charAt(0);
				topRowItems[i] = new ToolItem(topRowToolBar, SWT.PUSH);
				topRowItems[i].setImage(DatabaseManager.imageRegistry.getAlphabetImage(letter - upperCaseBase, 1));
				topRowItems[i].addSelectionListener(new TopRowKeyListener(this, letter));
			}
			
			// 中排英文字母
			ToolBar middleRowToolBar = new ToolBar(keyboardGroup, SWT.FLAT);
			middleRowToolBar.setBackground(keyboardGroup.getBackground());
			middleRowToolBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			middleRowItems = new ToolItem[middleRowLetters.length];
			for (int i = 0; i < middleRowLetters.length; i++) {
				char letter = middleRowLetters[i].charAt(0);
				middleRowItems[i] = new ToolItem(middleRowToolBar, SWT.PUSH);
				middleRowItems[i].setImage(DatabaseManager.imageRegistry.getAlphabetImage(letter - upperCaseBase, 1));
				middleRowItems[i].addSelectionListener(new MiddleRowKeyListener(this, letter));
			}
			
			// 下排英文字母
			ToolBar bottomToolbar = new ToolBar(keyboardGroup, SWT.FLAT);
			bottomToolbar.setBackground(keyboardGroup.getBackground());
			bottomToolbar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			bottomRowItems = new ToolItem[bottomRowLetters.length];
			for (int i = 0; i < bottomRowLetters.length; i++) {
				char letter = bottomRowLetters[i].charAt(0);
				bottomRowItems[i] = new ToolItem(bottomToolbar, SWT.PUSH);
				bottomRowItems[i].setImage(DatabaseManager.imageRegistry.getAlphabetImage(letter - upperCaseBase, 1));
				bottomRowItems[i].addSelectionListener(new BottomRowKeyListener(this, letter));
			}
			
			// 特殊按鈕
			ToolBar specialToolBar = new ToolBar(keyboardGroup, SWT.FLAT);
			specialToolBar.setBackground(keyboardGroup.getBackground());
			specialToolBar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
			specialToolBar.setFont(DatabaseManager.fontRegistry.getFont(10));
			this.specialItems = new ToolItem[specialKeys.length];
			for (int i = 0; i < specialKeys.length; i++) {
				final int n = i;
				specialItems[i] = new ToolItem(specialToolBar, SWT.PUSH);
				// Indexes 0 and 1 use the "Lower" and "Upper" images and 2 through 9 use "Blank0"
				// through "Blank7", the last one reached by the final branch.
				specialItems[i].setImage(DatabaseManager.imageRegistry.getImageByName((i == 0) ? "Lower" :
				                                                       (i == 1) ? "Upper" :
				                                                       (i == 2) ? "Blank0" :
				                                                       (i == 3) ? "Blank1" :
				                                                       (i == 4) ? "Blank2" :
				                                                       (i == 5) ? "Blank3" :
				                                                       (i == 6) ? "Blank4" :
				                                                       (i == 7) ? "Blank5" :
				                                                       (i == 8) ? "Blank6" : "Blank7"));
				specialItems[i].addSelectionListener(new SpecialKeyListener(this, n));
			}
			
			// 數字鍵盤群組
			digitGroup = new Group(inputComposite, SWT.NONE);
			digitGroup.setLayout(new GridLayout(3, false));
			digitGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			digitGroup.setText("");
			digitGroup.setBackground(new Color(display, new RGB(0, 0, 0)));
			
			// Rows are added top to bottom as 7-8-9, 4-5-6, 1-2-3 into the three-column grid,
			// giving a numeric-keypad arrangement; the tooltip carries the digit.
			for (int i = 7; i <= 9; i++) {
				Button digitButton = new Button(digitGroup, SWT.PUSH);
				digitButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				digitButton.setImage(DatabaseManager.imageRegistry.getDigitImage(i));
				digitButton.setToolTipText(String.valueOf(i));
				digitButton.addSelectionListener(new UpperDigitListener(this, digitButton));
			}
			for (int i = 4; i <= 6; i++) {
				Button digitButton = new Button(digitGroup, SWT.PUSH);
				digitButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				digitButton.setImage(DatabaseManager.imageRegistry.getDigitImage(i));
				digitButton.setToolTipText(String.valueOf(i));
				digitButton.addSelectionListener(new MiddleDigitListener(this, digitButton));
			}
			for (int i = 1; i <= 3; i++) {
				Button digitButton = new Button(digitGroup, SWT.PUSH);
				digitButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				digitButton.setImage(DatabaseManager.imageRegistry.getDigitImage(i));
				digitButton.setToolTipText(String.valueOf(i));
				digitButton.addSelectionListener(new LowerDigitListener(this, digitButton));
			}
			// 9 代表數字 0，10 與 11 為其他按鍵
			for (int i = 9; i <= 11; i++) {
				// Loop value 9 maps to 0 while 10 and 11 pass through, so the last row shows
				// images and tooltips 0, 10 and 11; handleKey treats 10 as delete.
				int j = (i == 9) ? 0 : i;
				Button digitButton = new Button(digitGroup, SWT.PUSH | SWT.BORDER);
				digitButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				digitButton.setImage(DatabaseManager.imageRegistry.getDigitImage(j));
				digitButton.setToolTipText(String.valueOf(j));
				digitButton.addSelectionListener(new BottomDigitListener(this, digitButton));
			}
			
			// 下方按鈕群組
			this.buttonGroup = new Group(dialog, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(2, false));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			buttonGroup.setText("");
			buttonGroup.setBackground(new Color(display, new RGB(255, 128, 64)));
			
			this.cancelButton = new Button(buttonGroup, SWT.PUSH | SWT.BORDER | SWT.DRAG);
			cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
			cancelButton.setFont(DatabaseManager.fontRegistry.getFont(18));
			cancelButton.setText("取消");
			cancelButton.setCursor(this.cursor);
			cancelButton.addSelectionListener(new KeyboardCancelListener(this));
			
			this.confirmButton = new Button(buttonGroup, SWT.PUSH | SWT.BORDER | SWT.DRAG);
			confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
			confirmButton.setFont(DatabaseManager.fontRegistry.getFont(18));
			confirmButton.setText("確認");
			confirmButton.setCursor(this.cursor);
			confirmButton.addSelectionListener(new KeyboardConfirmListener(this));
			
			dialog.setActive();
			dialog.open();
			// Focus is set after open so the caret is visible in the field from the start.
			this.input.setFocus();
			
			// Standard SWT loop; the constructor does not return until something disposes the
			// dialog.
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			
		} catch (Exception e) {
			// The exception is printed and swallowed; the inner catch covers a dialog that is null
			// or already disposed.
			System.err.println(e);
			try {
				dialog.close();
			} catch (Exception f) {}
		}
		
		// Reached after a normal close and after the catch, so the parent is always re-enabled.
		parent.setEnabled(true);
		
	} // VirtualKeyboardDialog(Shell parent, String message, String text, int maxLength, boolean isPlainText, boolean hasCursor)
	
	/**
	 * Handle whichever key that was pressed.
	 *
	 * @param c key code
	 * 
	 */
	final void handleKey(int c) {
		
		// The whole string is rebuilt and written back rather than edited at the caret, so every
		// key acts at the end of the text.
		String s = this.input.getText();
		
		// Codes 0 to 9 append that digit: "12" with 7 becomes "127".
		if (c >= 0 && c <= 9) {
			s += String.valueOf(c);
		} else if (c == 10 && s.length() == 1) {
			// Code 10 deletes the last character; on an empty string neither delete branch matches
			// and the text stays empty.
			s = "";
		} else if (c == 10 && s.length() >= 2) {
			// For example "AB" becomes "A".
			s = s.substring(0, s.length() - 1);
		} else if (c >= 65) {
			// With upperCaseBase 65, code 81 appends 'Q'; codes 11 to 64 and negatives match no
			// branch and change nothing.
			s += String.valueOf((char) (c + upperCaseBase - 65));
		}
		
		// Keys past the limit are dropped: with maxLength 4, "1234" plus 5 gives "12345", cut back
		// to "1234".
		if (s.length() > this.maxLength) {
			s = s.substring(0, this.maxLength);
		}
		
		// setText moves the caret, so focus and selection are restored to the end afterwards.
		this.input.setText(s);
		this.input.setFocus();
		this.input.setSelection(this.input.getText().length());
		
	} // handleKey(int c)
	
}

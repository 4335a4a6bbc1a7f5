/*
 * Shows an on-screen keyboard in a borderless top-most shell that edits a copy of one of the
 * caller's Text fields and writes each change back to that field. open() builds the widgets,
 * attaches one listener per key and then runs its own event loop, so it returns only after the
 * keyboard shell is disposed. All state is static and shared with the listener classes. Each
 * listener looks up a key's label for the current mode and passes it to set() together with the
 * field's allowed-key string. In zhuyin mode, symbols fill four syllable slots, and each slot
 * change looks up words for five candidate buttons.
 */
package app.picker;

import java.util.Vector;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class VirtualKeyboard {
	static Display display;
	static Shell shell;
	/**
	 * Each of these rows has 11 entries, matching the grid's 11 columns. CapsLock re-cases
	 * single-character entries in place, so the change stays in these static arrays across later
	 * open() calls.
	 */
	static String[] numberRow = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "Backspace"};
	static String[] topRow = {"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P", "Clear"};
	static String[] homeRow = {"CapsLock", "A", "S", "D", "F", "G", "H", "J", "K", "L", ":"};
	static String[] bottomRow = {"~", "!", "Z", "X", "C", "V", "B", "N", "M", "/", "="};
	/**
	 * Ten entries; the space key spans two cells, so this row still fills all 11 columns.
	 */
	static String[] extraRow = {"@", "_", ".", ":", "space", "+", "-", "注音", "關閉", "Enter"};
	/**
	 * Zhuyin labels that replace the latin label in the same row and column while zhuyinMode is
	 * set.
	 */
	static String[] zhuyinNumberRow = {"ㄅ", "ㄉ", "ˇ", "ˋ", "ㄓ", "ˊ", "˙", "ㄚ", "ㄞ", "ㄢ", "ㄦ"};
	static String[] zhuyinTopRow = {"ㄆ", "ㄊ", "ㄍ", "ㄐ", "ㄔ", "ㄗ", "ㄧ", "ㄛ", "ㄟ", "ㄣ", "Backspace"};
	static String[] zhuyinHomeRow = {"ㄇ", "ㄋ", "ㄎ", "ㄑ", "ㄕ", "ㄘ", "ㄨ", "ㄜ", "ㄠ", "ㄤ", "Clear"};
	static String[] zhuyinBottomRow = {"ㄈ", "ㄌ", "ㄏ", "ㄒ", "ㄖ", "ㄙ", "ㄩ", "ㄝ", "ㄡ", "ㄥ", "百家姓"};
	/**
	 * Entries 0–3 are the syllable slots: a bare "word" (length 4) marks an empty slot, and "word"
	 * followed by one label marks a filled one. All ten entries label the extra row while in
	 * zhuyin mode.
	 */
	static String[] candidateLabels = {"word", "word", "word", "word", "space", "小姐", "先生", "英數", "關閉", "Enter"};
	private static Button[] numberButtons;
	private static Button[] topButtons;
	private static Button[] homeButtons;
	private static Button[] bottomButtons;
	static Button[] extraButtons;
	/**
	 * open() does not reset this, so the case state carries over to the next keyboard.
	 */
	private static boolean capsLockOn = false;
	static boolean zhuyinMode = false;
	/**
	 * Index into the caller's field and allowed-key arrays for the field being edited.
	 */
	static int textIndex = 0;
	static Text inputText;
	private static Button[] candidateButtons;
	/**
	 * Indexes 0–4 hold looked-up words and are refreshed by set(). Index 5 always stays
	 * "hand_right" and opens a CandidateWindow over candidateList.
	 */
	static String[] candidateWords = {"", "", "", "", "", "hand_right"};
	/**
	 * Full result of the last DbUtil.listWords lookup; only its first five entries appear on
	 * buttons.
	 */
	static Vector candidateList = new Vector();
	static Vector surnameList = new Vector();
	/**
	 * Text of the input box at the end of the last set() call, read by ZhuyinKeyListener.
	 */
	static String lastText = "";

	/**
	 * Builds and shows the keyboard for textFields[index], using validKeys[index] as its
	 * allowed-key string (an empty string allows every key). Blocks in an event loop until the
	 * keyboard shell closes. The keyboard always starts in latin mode because zhuyinMode is reset
	 * first.
	 */
	public static void open(Shell parent, Shell completionShell, Text[] textFields, String[] validKeys, int index, boolean zhuyinDefault) {
		zhuyinMode = false;
		textIndex = index;
		try {
			display = Display.getDefault();
			shell = new Shell(parent, SWT.ON_TOP | SWT.NO_TRIM);
			Monitor[] monitors = display.getMonitors();
			// Only the first monitor's height limits the vertical position.
			int height = Math.round(monitors[0].getBounds().height);
			GridLayout gridlayout = new GridLayout(1, false);
			shell.setLayout(gridlayout);
			Rectangle rect = parent.getBounds();
			shell.setSize(1024, 380);
			// Centres the 1024-px keyboard on the parent when the parent is wider; for example,
			// parent x=100 and width 1280 give 100 + 128 = 228. A narrower parent shares its left
			// edge with the keyboard.
			int x = rect.x + Math.max(0, (rect.width - 1024) / 2);
			// Place the keyboard below the completion shell, but keep it on the first monitor
			int y = completionShell.getBounds().y + Math.max(0, completionShell.getBounds().height);
			// For example, with a 768-px monitor and y = 500, the bottom would reach 880, so y
			// becomes 388, and the keyboard may then overlap the completion shell.
			if (y + 380 > height)
				y = height - 380;
			shell.setBounds(x, y, 1024, 380);
			// The black shell shows through the shell layout's margins as a border around the grey
			// key area.
			shell.setBackground(new Color(display, new RGB(0, 0, 0)));
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			composite.setBackground(new Color(display, new RGB(235, 235, 235)));
			GridLayout gridLayout2 = new GridLayout();
			gridLayout2.horizontalSpacing = 1;
			gridLayout2.verticalSpacing = 1;
			gridLayout2.marginBottom = 0;
			gridLayout2.marginLeft = 0;
			gridLayout2.marginRight = 0;
			gridLayout2.marginTop = 0;
			// 11 columns: the input box spans 5 and the six candidate buttons fill the rest of the
			// first row.
			gridLayout2.numColumns = numberRow.length;
			composite.setLayout(gridLayout2);
			inputText = new Text(composite, SWT.BORDER | SWT.LEFT);
			inputText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
			inputText.setText(textFields[textIndex].getText());
			// Limit and echo char are copied too, so set() measures against the field's own limit
			// and a masked field stays masked.
			inputText.setTextLimit(textFields[textIndex].getTextLimit());
			inputText.setFont(DatabaseManager.fontRegistry.getFont(16));
			inputText.setBackground(new Color(display, new RGB(255, 255, 255)));
			inputText.setForeground(new Color(display, new RGB(0, 0, 0)));
			inputText.setEchoChar(textFields[textIndex].getEchoChar());
			FocusListener focusListener = new FocusHighlighter();
			VerifyListener verifyListener = new InputVerifier(validKeys, textFields);
			ModifyListener modifyListener = new InputSyncListener(textFields);
			// The verify listener filters typed characters before each edit; the modify listener
			// mirrors the result afterwards.
			inputText.addVerifyListener(verifyListener);
			inputText.addFocusListener(focusListener);
			inputText.addModifyListener(modifyListener);
			candidateButtons = new Button[6];
			for (int i = 0; i < candidateButtons.length; i++) {
				int j = i;
				candidateButtons[i] = new Button(composite, SWT.PUSH);
				candidateButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				Image image = DatabaseManager.imageRegistry.getKeyboardKeyImage(candidateWords[i]);
				candidateButtons[i].setImage(image);
				// zhuyinMode is false here, so the candidate row stays hidden until 注音 is pressed.
				candidateButtons[i].setVisible(zhuyinMode);
				candidateButtons[i].addSelectionListener(new CandidateSelectListener(j, textFields));
			}
			numberButtons = new Button[numberRow.length];
			for (int i = 0; i < numberRow.length; i++) {
				int j = i;
				numberButtons[i] = new Button(composite, SWT.PUSH);
				numberButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				// zhuyinMode was just reset, so the latin label is always chosen here.
				Image image = DatabaseManager.imageRegistry.getKeyboardKeyImage(!zhuyinMode ? numberRow[i] : zhuyinNumberRow[i]);
				numberButtons[i].setImage(image);
				// Each row gets its own listener class, which reads that row's labels at the
				// button's column.
				numberButtons[i].addSelectionListener(new ZhuyinKeyListener(j, validKeys, textFields));
			}
			topButtons = new Button[topRow.length];
			for (int i = 0; i < topRow.length; i++) {
				int j = i;
				topButtons[i] = new Button(composite, SWT.PUSH);
				topButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				Image image = DatabaseManager.imageRegistry.getKeyboardKeyImage(!zhuyinMode ? topRow[i] : zhuyinTopRow[i]);
				topButtons[i].setImage(image);
				topButtons[i].addSelectionListener(new SymbolKeyListener(j, validKeys, textFields));
			}
			homeButtons = new Button[homeRow.length];
			for (int i = 0; i < homeRow.length; i++) {
				int j = i;
				homeButtons[i] = new Button(composite, SWT.PUSH);
				homeButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				Image image = DatabaseManager.imageRegistry.getKeyboardKeyImage(!zhuyinMode ? homeRow[i] : zhuyinHomeRow[i]);
				homeButtons[i].setImage(image);
				homeButtons[i].addSelectionListener(new LetterKeyListener(j, validKeys, textFields));
			}
			bottomButtons = new Button[bottomRow.length];
			for (int i = 0; i < bottomRow.length; i++) {
				int j = i;
				bottomButtons[i] = new Button(composite, SWT.PUSH);
				bottomButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				Image image = DatabaseManager.imageRegistry.getKeyboardKeyImage(!zhuyinMode ? bottomRow[i] : zhuyinBottomRow[i]);
				bottomButtons[i].setImage(image);
				bottomButtons[i].addSelectionListener(new SurnameKeyListener(j, textFields, validKeys));
			}
			extraButtons = new Button[extraRow.length];
			for (int i = 0; i < extraRow.length; i++) {
				int j = i;
				extraButtons[i] = new Button(composite, SWT.PUSH);
				// Column 4 is the space key, which spans two cells.
				extraButtons[i].setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, i == 4 ? 2 : 1, 1));
				Image image = DatabaseManager.imageRegistry.getKeyboardKeyImage(!zhuyinMode ? extraRow[i] : candidateLabels[i]);
				extraButtons[i].setImage(image);
				extraButtons[i].addSelectionListener(new CandidateKeyListener(j, textFields, validKeys));
			}
			// Watches the parent, the completion shell and the target field, so the keyboard
			// closes when any of them is disposed.
			ParentCloseWatcher closeWatcher = new ParentCloseWatcher(parent, completionShell, textFields);
			display.timerExec(200, closeWatcher);
			// ReturnKeyBlocker rewrites Traverse events delivered to the keyboard shell.
			shell.addListener(SWT.Traverse, new ReturnKeyBlocker());
			shell.setActive();
			shell.open();
			inputText.setFocus();
			// Nested event loop: open() returns only once the keyboard shell is disposed, for
			// example by ParentCloseWatcher.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception exception) {
			// Any failure while building or running the keyboard is printed and the shell is
			// closed. An exception thrown by close() itself, for instance when shell was never
			// assigned, is ignored.
			System.err.println(exception);
			try {
				shell.close();
			} catch (Exception exception2) {
			}
		}
	}

	/**
	 * Applies one key label to the input box under the field's allowed-key string and text limit,
	 * or switches mode or letter case. In zhuyin mode, symbol keys edit the syllable slots instead
	 * of the text. Every path except an empty label ends with the caret at the end and lastText
	 * recorded; an empty label only refocuses the box.
	 */
	static void set(String validKeys, String label) {
		if (label.length() == 0) {
			inputText.setFocus();
			return;
		}
		int limit = inputText.getTextLimit();
		String text = inputText.getText();
		if (!zhuyinMode) {
			if (label.equals("Backspace")) {
				if (text.length() > 0) {
					text = text.substring(0, text.length() - 1);
					inputText.setText(text);
				}
			} else if (label.equals("CapsLock")) {
				// The first press sets capsLockOn and lowercases each single-character label, e.g.
				// Q to q; the next press uppercases them again. Multi-character labels such as
				// Backspace keep their case, and digits and symbols are unaffected.
				capsLockOn = !capsLockOn;
				for (int j = 0; j < numberRow.length; j++) {
					if (numberRow[j].length() == 1)
						numberRow[j] = capsLockOn ? numberRow[j].toLowerCase() : numberRow[j].toUpperCase();
					// The image is reloaded from the new label, and the listeners read the same
					// array, so the typed letter matches the key face.
					numberButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(numberRow[j]));
				}
				for (int j = 0; j < topRow.length; j++) {
					if (topRow[j].length() == 1)
						topRow[j] = capsLockOn ? topRow[j].toLowerCase() : topRow[j].toUpperCase();
					topButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(topRow[j]));
				}
				for (int j = 0; j < homeRow.length; j++) {
					if (homeRow[j].length() == 1)
						homeRow[j] = capsLockOn ? homeRow[j].toLowerCase() : homeRow[j].toUpperCase();
					homeButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(homeRow[j]));
				}
				for (int j = 0; j < bottomRow.length; j++) {
					if (bottomRow[j].length() == 1)
						bottomRow[j] = capsLockOn ? bottomRow[j].toLowerCase() : bottomRow[j].toUpperCase();
					bottomButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(bottomRow[j]));
				}
				for (int j = 0; j < extraRow.length; j++) {
					if (extraRow[j].length() == 1)
						extraRow[j] = capsLockOn ? extraRow[j].toLowerCase() : extraRow[j].toUpperCase();
					extraButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(extraRow[j]));
				}
			} else if (label.equals("注音")) {
				// Only images change here; the label arrays stay as they are, and the listeners
				// pick the zhuyin arrays because zhuyinMode is set.
				zhuyinMode = true;
				for (int j = 0; j < zhuyinNumberRow.length; j++)
					numberButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(zhuyinNumberRow[j]));
				for (int j = 0; j < zhuyinTopRow.length; j++)
					topButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(zhuyinTopRow[j]));
				for (int j = 0; j < zhuyinHomeRow.length; j++)
					homeButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(zhuyinHomeRow[j]));
				for (int j = 0; j < zhuyinBottomRow.length; j++)
					bottomButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(zhuyinBottomRow[j]));
				// The extra row shows candidateLabels, whose first four entries display the
				// syllable slots.
				for (int j = 0; j < candidateLabels.length; j++)
					extraButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(candidateLabels[j]));
				for (int j = 0; j < candidateButtons.length; j++)
					candidateButtons[j].setVisible(true);
			} else if (label.equals("Clear")) {
				inputText.setText("");
			} else if (label.equals("space")) {
				// A space is appended only when it is allowed and one more character still fits
				// under the limit.
				if ((validKeys.length() == 0 || validKeys.contains(" ")) && text.length() < limit) {
					text = String.valueOf(text) + " ";
					inputText.setText(text);
				}
			} else if ((validKeys.length() == 0 || validKeys.contains(label)) && text
					.length() + label.length() <= limit) {
				// Any other label is appended whole when it is allowed and the result fits. With
				// limit 8 and 7 characters typed, a one-letter label brings the text to 8 and is
				// accepted; the next one is rejected.
				text = String.valueOf(text) + label;
				inputText.setText(text);
			}
		} else {
			// found records whether a syllable slot changed, which means a fresh word lookup is
			// needed.
			boolean found = false;
			if (label.equals("Backspace")) {
				if (text.length() > 0) {
					text = text.substring(0, text.length() - 1);
					inputText.setText(text);
				}
			} else if (label.equals("英數")) {
				// Restores the latin images, reapplying capsLockOn to single-character labels, and
				// hides the candidate row.
				zhuyinMode = false;
				for (int j = 0; j < numberRow.length; j++) {
					if (numberRow[j].length() == 1)
						numberRow[j] = capsLockOn ? numberRow[j].toLowerCase()
								: numberRow[j].toUpperCase();
					numberButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(numberRow[j]));
				}
				for (int j = 0; j < topRow.length; j++) {
					if (topRow[j].length() == 1)
						topRow[j] = capsLockOn ? topRow[j].toLowerCase() : topRow[j].toUpperCase();
					topButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(topRow[j]));
				}
				for (int j = 0; j < homeRow.length; j++) {
					if (homeRow[j].length() == 1)
						homeRow[j] = capsLockOn ? homeRow[j].toLowerCase() : homeRow[j].toUpperCase();
					homeButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(homeRow[j]));
				}
				for (int j = 0; j < bottomRow.length; j++) {
					if (bottomRow[j].length() == 1)
						bottomRow[j] = capsLockOn ? bottomRow[j].toLowerCase()
								: bottomRow[j].toUpperCase();
					bottomButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(bottomRow[j]));
				}
				for (int j = 0; j < extraRow.length; j++) {
					if (extraRow[j].length() == 1)
						extraRow[j] = capsLockOn ? extraRow[j].toLowerCase() : extraRow[j].toUpperCase();
					extraButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(extraRow[j]));
				}
				for (int j = 0; j < candidateButtons.length; j++)
					candidateButtons[j].setVisible(false);
			} else if (label.equals("Clear")) {
				inputText.setText("");
			} else {
				if (label.equals("space")) {
					found = false;
					// Fills the first empty slot among 1 to 3 with "word ", which counts as filled
					// but adds nothing to the lookup. When none of them is empty, a literal space
					// is typed if it is allowed and fits under the limit.
					for (int j = 1; j < 4; j++) {
						if (candidateLabels[j].length() == 4) {
							candidateLabels[j] = "word ";
							extraButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(candidateLabels[j]));
							found = true;
							break;
						}
					}
					if (!found && (validKeys.length() == 0 || validKeys.contains(" ")) && text.length() < limit) {
						text = String.valueOf(text) + " ";
						inputText.setText(text);
					}
				} else if (label.equals("<-")) {
					found = false;
					// Empties the highest-numbered filled slot.
					for (int j = 3; j >= 0; j--) {
						if (candidateLabels[j].length() > 4) {
							candidateLabels[j] = "word";
							extraButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(candidateLabels[j]));
							found = true;
							break;
						}
					}
				} else if (label.startsWith("word")) {
					found = false;
					// A label that starts with "word" names a slot's content; the highest-numbered
					// slot equal to it is emptied.
					for (int j = 3; j >= 0; j--) {
						if (candidateLabels[j].equals(label)) {
							candidateLabels[j] = "word";
							extraButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(candidateLabels[j]));
							found = true;
							break;
						}
					}
				} else {
					found = false;
					// Any other symbol goes into the lowest empty slot, e.g. ㄅ into slot 0 as
					// "wordㄅ". When all four slots are full, the symbol is dropped, the text is
					// unchanged and no lookup runs.
					for (int j = 0; j < 4; j++) {
						if (candidateLabels[j].length() == 4) {
							candidateLabels[j] = "word" + label;
							extraButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(candidateLabels[j]));
							found = true;
							break;
						}
					}
				}
				// Look up candidate words for the entered syllables whenever a slot changed
				if (found) {
					// Strips the "word" prefix and any spaces; for example, slots "wordㄅ", "word
					// ", "word", "word" give "ㄅ", "", "", "".
					String[] chars = { "", "", "", "" };
					for (int j = 0; j < 4; j++) {
						if (candidateLabels[j].length() > 4)
							chars[j] = candidateLabels[j].substring(4);
					}
					candidateList = DbUtil.listWords(chars[0].replace(" ", ""), chars[1].replace(" ", ""), chars[2].replace(" ", ""), chars[3].replace(" ", ""));
					// Buttons 0–4 take the first five words and are blanked past the end of the
					// list, while button 5 keeps "hand_right"; for example, two results leave
					// buttons 2–4 blank.
					for (int j = 0; j < candidateButtons.length - 1; j++) {
						if (j < candidateList.size()) {
							candidateWords[j] = (String) candidateList.get(j);
						} else {
							candidateWords[j] = "";
						}
					}
					for (int j = 0; j < candidateButtons.length - 1; j++)
						candidateButtons[j].setImage(DatabaseManager.imageRegistry.getKeyboardKeyImage(candidateWords[j]));
				}
			}
		}
		// Keeps the caret at the end after the programmatic edits above.
		inputText.setSelection(inputText.getText().length());
		lastText = inputText.getText();
	}
}

/*
 * Modal date and time picker: the constructor disables the parent shell, chooses a starting value,
 * builds the window, presets the controls from that value, then runs its own event loop until the
 * window is disposed, and re-enables the parent afterwards. The large calendar, compact date
 * control, time control and shift spinner report to DateSelectionListener or
 * CalendarSelectionListener. These keep the two date controls in step and write the formatted
 * result into the message label. The confirm, blank and cancel buttons get their own listeners,
 * which are given the kind string. Because all of this runs inside the constructor, the caller
 * regains control only after the window closes.
 */
package app.menu;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public final class DateTimePickerDialog extends Thread implements Runnable {
	/**
	 * These package-visible widgets are read and written by the selection listeners created below,
	 * and together they hold the live selection.
	 */
	Shell shell;
	Label messageLabel;
	DateTime dateCalendar;
	DateTime secondCalendar;
	DateTime timePicker;
	Spinner shiftSpinner;
	private Display display;
	/**
	 * A hand pointer shared by the large calendar and the three buttons.
	 */
	private Cursor cursor;

	/**
	 * kind selects the result format and which controls are visible, value is the initial text,
	 * and x and y position the window.
	 */
	public DateTimePickerDialog(final Shell parentShell, final int x, final int y, final String kind, String value) {
		// The parent stays disabled until the last line, which also runs after an exception is
		// caught below.
		parentShell.setEnabled(false);
		String title = "";

		// Each kind tries the given value, then its stored default in pickerDefaults, then the
		// current clock from DbUtil; both checks are needed because the stored default may itself
		// be empty.
		if (kind.equals("date")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.defaultDate;
			}
			if (value.length() == 0) {
				value = DbUtil.getDate();
			}
			title = "西元日期";
		} else if (kind.equals("time")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.time;
			}
			if (value.length() == 0) {
				value = DbUtil.getTime();
			}
			title = "時間";
		} else if (kind.equals("date_time")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.defaultDateTime;
			}
			if (value.length() == 0) {
				value = DbUtil.getDateTime();
			}
			title = "西元日期時間";
		} else if (kind.equals("month")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.defaultMonth;
			}
			if (value.length() == 0) {
				// The current date with slashes removed, cut to six characters, giving yyyyMM.
				value = DbUtil.getDate().replace("/", "").substring(0, 6);
			}
			title = "民國月份(西元年+月)";
		} else if (kind.equals("year_tw")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.defaultYearTw;
			}
			if (value.length() == 0) {
				value = DbUtil.getRocDate();
			}
			title = "民國日期(民國年+月+日)";
		} else if (kind.equals("date_tw")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.defaultDateTw;
			}
			if (value.length() == 0) {
				value = DbUtil.getRocDate();
			}
			title = "民國日期(民國年+月+日)";
		} else if (kind.equals("month_tw")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.defaultMonthTw;
			}
			if (value.length() == 0) {
				// The first five characters of the ROC date give year and month.
				value = DbUtil.getRocDate().substring(0, 5);
			}
			title = "民國月份(民國年+月)";
		} else if (kind.equals("shift")) {
			if (value.length() == 0) {
				value = DatabaseManager.pickerDefaults.defaultShift;
			}
			if (value.length() == 0) {
				// The fallback shift value is today's ROC date with shift 1.
				value = DbUtil.getRocDate() + "_1";
			}
			title = "班別(民國日期_班次)";
		}
		try {
			this.display = Display.getDefault();
			this.shell = new Shell(parentShell, SWT.ON_TOP | SWT.TITLE);
			this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);
			this.shell.setText(title);
			// The message label, compact date control and time control span all three columns, the
			// large calendar spans two, and the shift label takes one cell while the spinner takes
			// two.
			this.shell.setLayout(new GridLayout(3, false));
			this.shell.setLocation(x, y);
			this.messageLabel = new Label(this.shell, SWT.LEFT);
			this.messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			this.messageLabel.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
			this.messageLabel.setBackground(this.shell.getBackground());
			this.messageLabel.setAlignment(SWT.LEFT);
			// The label carries the result string; the listeners overwrite it on every change.
			this.messageLabel.setText(value);
			this.messageLabel.setFont(DatabaseManager.fontRegistry.getFont(12));
			this.dateCalendar = new DateTime(this.shell, SWT.CALENDAR | SWT.BORDER);
			this.dateCalendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			this.dateCalendar.setCursor(this.cursor);
			this.dateCalendar.addSelectionListener(new DateSelectionListener(this, kind));
			// Month kinds get the SHORT date style, and all other kinds get LONG.
			this.secondCalendar = new DateTime(this.shell, SWT.DATE | (!kind.equals("month_tw") && !kind.equals("month") ? SWT.LONG : SWT.SHORT));
			this.secondCalendar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			this.secondCalendar.addSelectionListener(new CalendarSelectionListener(this));
			this.timePicker = new DateTime(this.shell, SWT.TIME | SWT.LONG);
			this.timePicker.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
			// The time control stays visible only for kinds containing "time", that is time and
			// date_time.
			if (kind.indexOf("time") < 0) {
				this.timePicker.setVisible(false);
			}
			// The time control and the spinner use the same listener type as the large calendar,
			// so a change in any of the three recomputes the whole result.
			this.timePicker.addSelectionListener(new DateSelectionListener(this, kind));
			final Label shiftLabel = new Label(this.shell, SWT.NONE);
			shiftLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			shiftLabel.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
			shiftLabel.setBackground(this.shell.getBackground());
			shiftLabel.setAlignment(SWT.RIGHT);
			shiftLabel.setText("班次");
			shiftLabel.setFont(DatabaseManager.fontRegistry.getFont(12));
			this.shiftSpinner = new Spinner(this.shell, SWT.LEFT | SWT.BORDER | SWT.READ_ONLY);
			this.shiftSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			// Shifts range from 1 to 5 and start at 1.
			this.shiftSpinner.setMinimum(1);
			this.shiftSpinner.setMaximum(5);
			this.shiftSpinner.setSelection(1);
			this.shiftSpinner.setIncrement(1);
			this.shiftSpinner.setPageIncrement(1);
			// The shift comes from the value's last character: a value ending in _3 selects 3, and
			// a last digit outside 1 to 5 leaves the selection at 1.
			if (kind.indexOf("shift") >= 0) {
				for (int i = 1; i <= 5; i++) {
					if (value.endsWith(Integer.toString(i))) {
						this.shiftSpinner.setSelection(i);
					}
				}
			}
			this.shiftSpinner.addSelectionListener(new DateSelectionListener(this, kind));
			if(kind.indexOf("shift") >= 0){
				shiftSpinner.setVisible(true);
				shiftLabel.setVisible(true);
			}
			else{
				shiftSpinner.setVisible(false);
				shiftLabel.setVisible(false);
			}
			final Button confirmButton = new Button(this.shell, SWT.PUSH);
			confirmButton.setText("確認");
			confirmButton.setCursor(this.cursor);
			confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			confirmButton.addSelectionListener(new ConfirmButtonListener(this, kind));
			final Button blankButton = new Button(this.shell, SWT.PUSH);
			blankButton.setText("空白");
			blankButton.setCursor(this.cursor);
			blankButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			blankButton.addSelectionListener(new BlankButtonListener(this, kind));
			final Button cancelButton = new Button(this.shell, SWT.PUSH);
			cancelButton.setText("取消");
			cancelButton.setCursor(this.cursor);
			cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			cancelButton.addSelectionListener(new CancelButtonListener(this, kind));
			// Controls are preset only when the value has the exact length of its kind's format:
			// 10 for yyyy/MM/dd, 8 for HH:mm:ss, 19 for both joined by a space, 7 for ROC yyyMMdd,
			// 6 for yyyyMM, 5 for ROC yyyMM, 3 for an ROC year and 9 for an ROC date plus _n. Any
			// other value leaves the controls at their defaults, while the label still shows it.
			// Each branch sets both date controls so that they start equal.
			if (kind.equals("date") && value.length() == 10) {
				String[] array;
				if ((array = value.replace("/", "@").split("@")).length == 3) {
					this.dateCalendar.setDate(Integer.valueOf(array[0]), Integer.valueOf(array[1]) - 1, Integer.valueOf(array[2]));
					this.secondCalendar.setDate(Integer.valueOf(array[0]), Integer.valueOf(array[1]) - 1, Integer.valueOf(array[2]));
				}
			} else if (kind.equals("time") && value.length() == 8) {
				String[] array2;
				if ((array2 = value.replace(":", "@").split("@")).length == 3) {
					this.timePicker.setTime(Integer.valueOf(array2[0]), Integer.valueOf(array2[1]), Integer.valueOf(array2[2]));
				}
			} else if (kind.equals("date_time") && value.length() == 19) {
				String[] array3;
				if ((array3 = value.replace(" ", "@").split("@")).length == 2) {
					String[] array4;
					if ((array4 = array3[0].replace("/", "@").split("@")).length == 3) {
						this.dateCalendar.setDate(Integer.valueOf(array4[0]), Integer.valueOf(array4[1]) - 1, Integer.valueOf(array4[2]));
						this.secondCalendar.setDate(Integer.valueOf(array4[0]), Integer.valueOf(array4[1]) - 1, Integer.valueOf(array4[2]));
					}
					String[] array5;
					if ((array5 = array3[1].replace(":", "@").split("@")).length == 3) {
						this.timePicker.setTime(Integer.valueOf(array5[0]), Integer.valueOf(array5[1]), Integer.valueOf(array5[2]));
					}
				}
			} else if (kind.equals("date_tw") && value.length() == 7) {
				// ROC year + 1911 gives the Gregorian year
				String[] array6;
				// For example, ROC year 089 plus 1911 gives 2000, and the next four digits supply
				// month and day.
				if ((array6 = (DbUtil.padIntTo(Integer.valueOf(value.substring(0, 3)) + 1911, 4) + "/" + value.substring(3, 5) + "/" + value.substring(5, 7)).replace("/", "@").split("@")).length == 3) {
					this.dateCalendar.setDate(Integer.valueOf(array6[0]), Integer.valueOf(array6[1]) - 1, Integer.valueOf(array6[2]));
					this.secondCalendar.setDate(Integer.valueOf(array6[0]), Integer.valueOf(array6[1]) - 1, Integer.valueOf(array6[2]));
				}
			} else if (kind.equals("month") && value.length() == 6) {
				String[] array7;
				// A month value carries no day, so today's day of the month fills it in.
				if ((array7 = (value.substring(0, 4) + "/" + value.substring(4, 6) + "/" + DbUtil.padIntTo(DbUtil.getCurrentDay(), 2)).replace("/", "@").split("@")).length == 3) {
					this.dateCalendar.setDate(Integer.valueOf(array7[0]), Integer.valueOf(array7[1]) - 1, Integer.valueOf(array7[2]));
					this.secondCalendar.setDate(Integer.valueOf(array7[0]), Integer.valueOf(array7[1]) - 1, Integer.valueOf(array7[2]));
				}
			} else if (kind.equals("month_tw") && value.length() == 5) {
				String[] array8;
				if ((array8 = (DbUtil.padIntTo(Integer.valueOf(value.substring(0, 3)) + 1911, 4) + "/" + value.substring(3, 5) + "/" + DbUtil.padIntTo(DbUtil.getCurrentDay(), 2)).replace("/", "@").split("@")).length == 3) {
					this.dateCalendar.setDate(Integer.valueOf(array8[0]), Integer.valueOf(array8[1]) - 1, Integer.valueOf(array8[2]));
					this.secondCalendar.setDate(Integer.valueOf(array8[0]), Integer.valueOf(array8[1]) - 1, Integer.valueOf(array8[2]));
				}
			} else if (kind.equals("year_tw") && value.length() == 3) {
				String[] array9;
				// Only the year is known, so the current month and day fill in the rest.
				if ((array9 = (DbUtil.padIntTo(Integer.valueOf(value.substring(0, 3)) + 1911, 4) + "/" + DbUtil.padIntTo(DbUtil.getCurrentMonth(), 2) + "/" + DbUtil.padIntTo(DbUtil.getCurrentDay(), 2)).replace("/", "@").split("@")).length == 3) {
					this.dateCalendar.setDate(Integer.valueOf(array9[0]), Integer.valueOf(array9[1]) - 1, Integer.valueOf(array9[2]));
					this.secondCalendar.setDate(Integer.valueOf(array9[0]), Integer.valueOf(array9[1]) - 1, Integer.valueOf(array9[2]));
				}
			} else if (kind.equals("shift") && value.length() == 9) {
				String[] array10;
				// Only the first seven characters, the ROC date, are parsed here; the shift digit
				// was already applied to the spinner above.
				if ((array10 = (DbUtil.padIntTo(Integer.valueOf(value.substring(0, 3)) + 1911, 4) + "/" + value.substring(3, 5) + "/" + value.substring(5, 7)).replace("/", "@").split("@")).length == 3) {
					this.dateCalendar.setDate(Integer.valueOf(array10[0]), Integer.valueOf(array10[1]) - 1, Integer.valueOf(array10[2]));
					this.secondCalendar.setDate(Integer.valueOf(array10[0]), Integer.valueOf(array10[1]) - 1, Integer.valueOf(array10[2]));
				}
			}
			// Pressing Enter activates the confirm button.
			this.shell.setDefaultButton(confirmButton);
			this.shell.pack();
			this.shell.open();
			// The local event loop keeps the constructor from returning until the shell is
			// disposed, so a caller can read the outcome right after construction.
			while (!this.shell.isDisposed()) {
				if (!this.display.readAndDispatch()) {
					this.display.sleep();
				}
			}
		} catch (Exception e) {
			try {
				// If the shell was never created, this throws, and the empty catch ignores it.
				this.shell.close();
			} catch (Exception ex) {}
		}
		// This runs on both the normal path and the exception path.
		parentShell.setEnabled(true);
	}
}

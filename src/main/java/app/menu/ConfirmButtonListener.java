package app.menu;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 確認: 依種類將選取的日期/時間/班別傳回, 關閉視窗
final class ConfirmButtonListener extends SelectionAdapter {
	private DateTimePickerDialog owner;
	private final String mode;

	ConfirmButtonListener(final DateTimePickerDialog owner, final String mode) {
		super();
		this.owner = owner;
		this.mode = mode;
	}

	public final void widgetSelected(final SelectionEvent e) {
		// getMonth is zero-based, hence the +1.
		final String date = new StringBuilder(String.valueOf(owner.dateCalendar.getYear())).append("/").append(DbUtil.padIntTo(owner.dateCalendar.getMonth() + 1, 2)).
				append("/").append(DbUtil.padIntTo(owner.dateCalendar.getDay(), 2)).toString();
		final String month = new StringBuilder(String.valueOf(owner.dateCalendar.getYear())).append(DbUtil.padIntTo(owner.dateCalendar.getMonth() + 1, 2)).toString();
		final String time = new StringBuilder(String.valueOf(DbUtil.padIntTo(owner.timePicker.getHours(), 2))).append(":").append(DbUtil.padIntTo(owner.timePicker.getMinutes(), 2)).
				append(":").append(DbUtil.padIntTo(owner.timePicker.getSeconds(), 2)).toString();
		// ROC date: (Gregorian year - 1911) + month + day
		final String rocDate = new StringBuilder(String.valueOf(DbUtil.padIntTo(owner.dateCalendar.getYear() - 1911, 3))).append(DbUtil.padIntTo(owner.dateCalendar.getMonth() + 1, 2)).
				append(DbUtil.padIntTo(owner.dateCalendar.getDay(), 2)).toString();
		// With a three-character year part (year 2020 gives 109), the ROC date has 7 characters.
		// month_tw keeps the first 5 and year_tw the first 3. An unknown mode returns the message
		// label's text.
		String value = owner.messageLabel.getText();
		if (mode.equals("date")) {
			value = date;
		} else if (mode.equals("time")) {
			value = time;
		} else if (mode.equals("date_time")) {
			value = date + " " + time;
		} else if (mode.equals("month")) {
			value = month;
		} else if (mode.equals("date_tw")) {
			value = rocDate;
		} else if (mode.equals("month_tw")) {
			value = rocDate.substring(0, 5);
		} else if (mode.equals("year_tw")) {
			value = rocDate.substring(0, 3);
		} else if (mode.equals("shift")) {
			// shift appends "_" and the spinner value to the full ROC date.
			value = rocDate + "_" + owner.shiftSpinner.getSelection();
		}
		DatabaseManager.queryState.value = value;
		owner.shell.close();
	}
}

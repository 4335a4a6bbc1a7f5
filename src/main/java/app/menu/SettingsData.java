/*
 * Holds the default values for the date and time picker, each starting as the empty string.
 */
package app.menu;

/**
 * 日期時間選取視窗的預設值 (空字串時改用今日).
 */
public final class SettingsData {
	public String defaultDate = "";
	public String time = "";
	public String defaultDateTime = "";
	public String defaultMonth = "";
	public String defaultYearTw = "";
	public String defaultDateTw = "";
	public String defaultMonthTw = "";
	public String defaultShift = "";
}

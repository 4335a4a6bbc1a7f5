package app.report.ui;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class ConfigHolder {
	private String setting1;
	private String setting2;
	private String setting3;
	private String setting4;
	private String setting5;
	private String setting6;
	private String setting7;
	private String setting8;
	private String setting9;
	private String setting10;
	private String setting11;

	public ConfigHolder() {
		DbUtil.currentYear();

		setting1 = "";
		setting2 = "";
		setting3 = "";
		setting4 = "";
		setting5 = "";
		setting6 = "";
		setting7 = "";
		setting8 = "";
		setting9 = "";
		setting10 = "";
		setting11 = "";
	}
	public final String getSetting1() {
		return setting1;
	}
	public final void setSetting1(String _setting1) {
		setting1 = _setting1;
	}
	public final String getSetting2() {
		return setting2;
	}
	public final void setSetting2(String _setting2) {
		setting2 = _setting2;
	}
	public final String getSetting3() {
		return setting3;
	}
	public final void setSetting3(String _setting3) {
		setting3 = _setting3;
	}
	public final String getSetting4() {
		return setting4;
	}
	public final void setSetting4(String _setting4) {
		setting4 = _setting4;
	}
	public final String getSetting5() {
		return setting5;
	}
	public final void setSetting5(String _setting5) {
		setting5 = _setting5;
	}
	public final String getSetting6() {
		return setting6;
	}
	public final String getSetting7() {
		return setting7;
	}
	public final String getSetting8() {
		return setting8;
	}
	public final void setSetting8(String _setting8) {
		setting8	= _setting8;
	}
	public final String getSetting9() {
		return setting9;
	}
	public final void setSetting9(String _setting9) {
		setting9	= _setting9;
	}
	public final String getSetting10() {
		return setting10;
	}
	public final void setSetting10(String _setting10) {
		setting10	= _setting10;
	}
	public final String getSetting11() {
		return setting11;
	}
	public final void setSetting11(String _setting11) {
		setting11	= _setting11;
	}
	// the logged-in station: G01, G02 and I02 list their own documents under it, as they store new ones
	public final String getCurrentStationId() { return DatabaseManager.config.getCurrentStationId(); }
	public static boolean checkDateLimit(Shell oShell, String _str_date) {
		System.err.println("date : " + _str_date);
		if (_str_date.length()!=10) {
			return true;
		}
		String strNow = DbUtil.getDate();
		int i = DbUtil.daysBetween(strNow, _str_date);
		if (i > DatabaseManager.config.getLimit()) {
			MessageBox oMsgBox = new MessageBox(oShell, 32 | 1);
			oMsgBox.setText("提示訊息");
			oMsgBox.setMessage("本單據建立日期 "+_str_date+"\n\n今日已超過 " + DatabaseManager.config.getLimit()+" 天\n\n不得更改!!");
			oMsgBox.open();
			return false;
		}
		return true;
	}
}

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
	// the same settings under the names their callers use
	// setting1: customer id
	public final void setCustomerId(String s) { setSetting1(s); }
	public final void setKeyValue(String s) { setSetting1(s); }
	public final void setStatus(String s) { setSetting1(s); }
	public final void setAcceptKey(String s) { setSetting1(s); }
	public final void setParameter(String s) { setSetting1(s); }
	public final void set(String s) { setSetting1(s); }
	public final String getCustomerId() { return getSetting1(); }
	public final String getCustId() { return getSetting1(); }
	public final String h() { return getSetting1(); }
	public final String keyValue() { return getSetting1(); }
	public final String getUserCustId() { return getSetting1(); }
	public final String getPackageCustomerId() { return getSetting1(); }
	public final String getValue() { return getSetting1(); }
	public final String defaultCustomerValue() { return getSetting1(); }
	public final String getEmployeeId() { return getSetting1(); }
	public final String getRunnerId() { return getSetting1(); }
	public final String getDefaultCode() { return getSetting1(); }
	// setting2: supplier id
	public final void setFilterValue(String s) { setSetting2(s); }
	public final void setPaymentKey(String s) { setSetting2(s); }
	public final String getSupplyId() { return getSetting2(); }
	public final String getSupplierId() { return getSetting2(); }
	public final String getUserId() { return getSetting2(); }
	// setting3: product id
	public final void setProductId(String s) { setSetting3(s); }
	public final String getLabel() { return getSetting3(); }
	// setting4: station (company) id that H01 and C01 pick
	public final void setStation(String s) { setSetting4(s); }
	public final void setCompanyCode(String s) { setSetting4(s); }
	public final String getStationId() { return getSetting4(); }
	// the logged-in station: G01, G02 and I02 list their own documents under it, as they store new ones
	public final String getCurrentStationId() { return DatabaseManager.config.getCurrentStationId(); }
	public final String getSelectedStation() { return getCurrentStationId(); }
	public final String getUserStationId() { return getCurrentStationId(); }
	public final String getSite() { return getSetting4(); }
	public final String defaultSupplyValue() { return getSetting4(); }
	// setting5: stock (warehouse) id
	public final void setWarehouse(String s) { setSetting5(s); }
	public final String getStockId() { return getSetting5(); }
	public final String getFileSuffix() { return getSetting5(); }
	public final String titleSuffix() { return getSetting5(); }
	// setting6, setting7: notice range (never set here)
	public final String getNoticeType() { return getSetting6(); }
	public final String getNoticeName() { return getSetting6(); }
	public final String getCode() { return getSetting6(); }
	public final String getNoticeValue() { return getSetting7(); }
	public final String getShortName() { return getSetting7(); }
	// setting8: address type
	public final void setAddressType(String s) { setSetting8(s); }
	public final String getType() { return getSetting8(); }
	// setting9: period (month)
	public final void setPeriod(String s) { setSetting9(s); }
	public final String currentMonth() { return getSetting9(); }
	// setting10: material picked in BomDemandDialog
	public final void setResult(String s) { setSetting10(s); }
	public final String getSelectedMaterial() { return getSetting10(); }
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

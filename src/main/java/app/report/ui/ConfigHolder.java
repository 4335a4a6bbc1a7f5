/*
 * Keeps eleven string selections, each starting as an empty string, and offers a static check that
 * refuses an edit when a record's date is too far from today. Most fields have a getter and a
 * setter. noticeType and noticeValue have only getters, so within this class they keep the empty
 * value set in the constructor. checkDateLimit reads the day limit from DatabaseManager.config and
 * the current date from DbUtil.
 */
package app.report.ui;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class ConfigHolder {
	private String customerId;
	private String supplierId;
	private String productId;
	private String stationId;
	private String stockId;
	private String noticeType;
	private String noticeValue;
	private String addressType;
	private String period;
	private String selectedMaterial;
	private String setting11;

	public ConfigHolder() {
		DbUtil.currentYear();

		customerId = "";
		supplierId = "";
		productId = "";
		stationId = "";
		stockId = "";
		noticeType = "";
		noticeValue = "";
		addressType = "";
		period = "";
		selectedMaterial = "";
		setting11 = "";
	}
	public final String getCustomerId() {
		return customerId;
	}
	public final void setCustomerId(String _customerId) {
		customerId = _customerId;
	}
	public final String getSupplierId() {
		return supplierId;
	}
	public final void setSupplierId(String _supplierId) {
		supplierId = _supplierId;
	}
	public final String getProductId() {
		return productId;
	}
	public final void setProductId(String _productId) {
		productId = _productId;
	}
	public final String getStationId() {
		return stationId;
	}
	public final void setStationId(String _stationId) {
		stationId = _stationId;
	}
	public final String getStockId() {
		return stockId;
	}
	public final void setStockId(String _stockId) {
		stockId = _stockId;
	}
	public final String getNoticeType() {
		return noticeType;
	}
	public final String getNoticeValue() {
		return noticeValue;
	}
	public final String getAddressType() {
		return addressType;
	}
	public final void setAddressType(String _addressType) {
		addressType	= _addressType;
	}
	public final String getPeriod() {
		return period;
	}
	public final void setPeriod(String _period) {
		period	= _period;
	}
	public final String getSelectedMaterial() {
		return selectedMaterial;
	}
	public final void setSelectedMaterial(String _selectedMaterial) {
		selectedMaterial	= _selectedMaterial;
	}
	public final String getSetting11() {
		return setting11;
	}
	public final void setSetting11(String _setting11) {
		setting11	= _setting11;
	}
	/**
	 * Only a 10-character date is checked. Any other length, including an empty string, returns
	 * true and allows the change. A null date would throw on length().
	 */
	public static boolean checkDateLimit(Shell oShell, String _str_date) {
		System.err.println("date : " + _str_date);
		if (_str_date.length()!=10) {
			return true;
		}
		String strNow = DbUtil.getDate();
		// Counts the days from today to the given date, in the argument order DbUtil.daysBetween
		// takes. With a limit of 30, a gap of 31 shows the dialog and returns false, while a gap
		// of 30 passes.
		int i = DbUtil.daysBetween(strNow, _str_date);
		if (i > DatabaseManager.config.getLimit()) {
			// In SWT, 32 is SWT.OK and 1 is SWT.ICON_ERROR, which gives an error box with one OK
			// button. The message says the record's creation date is beyond the day limit and it
			// may not be changed.
			MessageBox oMsgBox = new MessageBox(oShell, 32 | 1);
			oMsgBox.setText("提示訊息");
			oMsgBox.setMessage("本單據建立日期 "+_str_date+"\n\n今日已超過 " + DatabaseManager.config.getLimit()+" 天\n\n不得更改!!");
			oMsgBox.open();
			return false;
		}
		return true;
	}
}

/*
 * Loads invoice settings through DatabaseManager.getInvConnection and carries the same row-formula
 * logic as FormulaEvaluator. Construction reads every serial_no in d_tp805, decrypts each and
 * appends it to serialText. loadSettings must be called separately; after that, decimalPlaces
 * holds the unit-price decimal setting for the current station. Both loaders close their statement
 * in finally and log failures through DbUtil.logError instead of throwing.
 */
package formula;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.widgets.Text;

public class InvoiceSettingsLoader {

	/**
	 * Stays 0 until loadSettings finds a matching unit-price setting with a digit value.
	 */
	private int decimalPlaces = 0; // 小數位數
	/**
	 * Each decrypted serial is followed by a bar, so two rows give text of the form first|second|.
	 */
	private String serialText = ""; // 序號清單

	public InvoiceSettingsLoader() {
		loadSerials();
	}

	public final int getDecimalPlaces() {
		return decimalPlaces;
	}

	private void loadSerials() {
		// Makes the load run once per instance. If nothing was decrypted, the text stays empty and
		// a later call would query again.
		if (serialText.length() > 0) { // 已讀過
			return;
		}
		if (DatabaseManager.getInvConnection() == null) {
			return;
		}
		java.sql.Statement oJdbcConnection = null;
		try {
			oJdbcConnection = DatabaseManager.getInvConnection().createStatement();
			java.sql.ResultSet oRs = oJdbcConnection.executeQuery("select * from d_tp805");
			while (oRs.next()) {
				String strSerialno = oRs.getString("serial_no");
				try {
					// A row that fails to decrypt is dropped silently, and the remaining rows are
					// still read.
					serialText +=  DbUtil.decryptAes("KEY_PLACEHOLDER", strSerialno, false) + "|";
				} catch (Exception evA) {
				}
			}
			oRs.close();
		} catch (Exception evA1) {
			DbUtil.logError(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + evA1);
		} finally {
			try {
				// If createStatement failed, the variable is still null. The resulting exception
				// is swallowed here, as is any error from close.
				oJdbcConnection.close();
			} catch (Exception evA2) {
			}
		}
	}

	// 讀取系統設定
	public final void loadSettings() {
		java.sql.PreparedStatement oJdbcConnection = null;
		try {
			// A null connection makes this call throw. The exception is caught and logged, and
			// decimalPlaces is left unchanged.
			oJdbcConnection = DatabaseManager.getInvConnection().prepareStatement(
				"select * from d_system where station_id=? order by id");
			String strStationid = DatabaseManager.config.getCurrentStationId();
			oJdbcConnection.setString(1, strStationid);
			java.sql.ResultSet oRs = oJdbcConnection.executeQuery();
			while (oRs.next()) {
				String strSetname = oRs.getString("set_name");
				String strSetvalue = oRs.getString("set_value");
				// Names beginning with the quantity decimal-places prefix are ignored. The
				// unit-price prefix with a value that DbUtil.isDigits accepts sets decimalPlaces;
				// because rows are ordered by id, the last matching row wins.
				if (strSetname.startsWith("開立發票明細[數量]小數位") && DbUtil.isDigits(strSetvalue)) {
					// 數量小數位不在此處理
				} else if (strSetname.startsWith("開立發票明細[單價]小數位") && DbUtil.isDigits(strSetvalue)) {
					decimalPlaces = Integer.valueOf(strSetvalue).intValue();
				}
			}
			oRs.close();
		} catch (Exception evA1) {
			DbUtil.logError(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + evA1);
		} finally {
			try {
				oJdbcConnection.close();
			} catch (Exception evA2) {
			}
		}
	}
	// 扣除前面第 13 欄有值的列數後，取該列第 5 欄的數值
	public static int lookupValue(java.util.Vector aoArap, int aiIdx) {
		int intCount = 0;

		for (int i = 0; i < aiIdx; i++) {
			String[] arN;
			String strCmnNoN = (arN = (String[])aoArap.get(i))[13];
			if (strCmnNoN.length() > 0) {
				intCount++;
			}
		}
		// Uses the same mapping as FormulaEvaluator.lookupValue. The result is column 5 of the row
		// shifted back past earlier rows with column 13 filled, or 0 for a negative index.
		int intRow = aiIdx - intCount;
		int iIdxT2 = -1;
		if (intRow < 0) {
			iIdxT2 = 0;
		} else {
			iIdxT2 = Integer.valueOf(((String[])aoArap.get(intRow))[5]).intValue();
		}
		return iIdxT2;
	}
	public static void calculateRows(String astrKind, java.util.Vector aoArap, Text[] arTxtInp) {
		if (arTxtInp == null) {
			return;
		}
		// ---------------------以下計算金額------------------------------------
		String strKind = astrKind;
		java.util.Vector aoR = new java.util.Vector();
		if (strKind.equals("xxxxxxxxxx")) {
			String[] arU  = new String[4];
			int j = 0;
			arU[j++] = "5"; // 結果欄位
			arU[j++] = "3"; // 運算元欄位
			arU[j++] = "*"; // 運算子
			arU[j++] = "4"; // 運算元欄位
			aoR.addElement(arU);
		}
		java.util.Vector aoArul = aoR;
		int[] arIR = {-1, -1};
		String strKind2 = astrKind;
		if (strKind2.equals("d_xxxxxxx")) {
			arIR[0] = -2;
			arIR[1] = -3;
		}
		for (int i = 0; i < aoArul.size(); i++) {
			String[] arUu = (String[])aoArul.get(i);
			int iIdxR = Integer.valueOf(arUu[0]).intValue(); // 結果欄位
			int iIdxT = Integer.valueOf(arUu[1]).intValue(); // 運算元欄位
			String strSign = arUu[2]; // 運算子
			int iIdxE = Integer.valueOf(arUu[3]).intValue(); // 運算元欄位
			int iScaleT = lookupValue(aoArap, iIdxR);
			int iScaleA = lookupValue(aoArap, iIdxT);
			int iScaleB = lookupValue(aoArap, iIdxE);
			// Runs only when both guard indexes are non-negative. If the first field rounds to 0
			// while the second is positive, the second field is overwritten with the text 0.0.
			if (arIR[0] >= 0 && arIR[1] >= 0) {
				double dG = 0;
				double dDq = 0;
				String strG = arTxtInp[arIR[0]].getText();
				String strDq = arTxtInp[arIR[1]].getText();
				if (strG.length() > 0) {
					dG = DbUtil.roundTo(Double.valueOf(strG).doubleValue(), iScaleA);
				}
				if (strDq.length() > 0) {
					dDq = DbUtil.roundTo(Double.valueOf(strDq).doubleValue(), iScaleB);
				}
				if (dG == 0 && dDq > 0) {
					arTxtInp[arIR[1]].setText(String.valueOf(dG)); // 第一欄為 0 且第二欄大於 0 時，第二欄設為第一欄的值
				}
			}
			// 計算結果欄位
			double doC  = 0;
			double dqStar = 0;
			double dG = 0;
			String strJ = arTxtInp[iIdxT].getText();
			String strK = arTxtInp[iIdxE].getText();
			if (strJ.length() > 0) {
				dqStar = DbUtil.roundTo(Double.valueOf(strJ).doubleValue(), iScaleA);
			}
			if (strK.length() > 0) {
				dG = DbUtil.roundTo(Double.valueOf(strK).doubleValue(), iScaleB);
			}
			if (strSign.equals("+")) {
				doC = DbUtil.addPrecise(dqStar, dG, iScaleT);
			} else if (strSign.equals("-")) {
				doC = DbUtil.subtractPrecise(dqStar, dG, iScaleT);
			} else if (strSign.equals("*")) {
				doC = DbUtil.multiplyPrecise(dqStar, dG, iScaleT);
			} else if (strSign.equals("/")) {
				// An operator other than the four handled leaves doC at 0, so the result field
				// shows a formatted zero.
				doC = DbUtil.dividePrecise(dqStar, dG, iScaleT);
			}
			arTxtInp[iIdxR].setText(DbUtil.formatAmount(Double.valueOf(doC), iScaleT) + "");
		}
	}
}

/*
 * Holds per-table grid configuration as static lookups keyed by table name, mostly by prefix. The
 * lookups cover column titles with their encoded flags and lookups, default column flags, spans,
 * hidden columns, lookup keys, button labels and row key indexes. Tables without an entry get null
 * from getColumnTitles and getColumnSpans, an empty Vector from the Vector lookups, and a
 * single-zero array from getHiddenColumns. styleRow colors and marks one TableItem from a row of
 * column metadata. recalcTotals derives editor fields from other fields through arithmetic rules.
 */
package app.table;

import java.util.Vector;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class GridRules {
	
	/**
	 * Suffix appended to "d_prd_" to name the product table used by the product-number column's
	 * lookup in getColumnTitles.
	 */
	private static String lastYear = "2017";

	// ============================================================
	// A. 欄位標題
	// 格式 -> 欄位%外觀#關連#關連欄1,關連欄2,欄位描述*
	// -> 欄位%外觀#關連枚舉值1,關連枚舉值2#
	// 範例 -> sales_id%(u)#cust_id#d_cust,cust_id,cust_sname,客戶簡稱*
	// ============================================================
	public static String[] getColumnTitles(final String tableName) {
		// Titles are returned by position, and the trailing index comments give each entry's
		// column number, so inserting an entry shifts every later column number that the other
		// lookups refer to.
		if(tableName.startsWith("d_prd_cust")) {
			final String prdTable = "d_prd_" + lastYear;
			return new String[] { "客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*"	// 0
					, "客戶產品編號%(x)(u)(r)(m)#prd_cust_id#"	// 1
					, "幣別%#currency_id#*d_currency,currency_id,currency_name,幣別名稱*"	// 2
					, "售價%(d)", "標準售價%(d)"	// 3~4
					, "審查%"	// 5
					, "產品編號%(u)(r)#prd_id#*" + prdTable + ",prd_id,prd_cname,產品名稱*"	// 6
					, "客戶資訊%"	// 7
					, "REV%"	// 8
					, "圖面日期%#date#"	// 9
					, "電壓%(d)"	// 10
					, "V(MIN)%(d)", "V(MAX)%(d)", "V(±)%"	// 11~13
					, "MA(MIN)%(d)", "MA(CEN)%(d)", "MA(MAX)%(d)", "MA(±)%"	// 14~17
					, "MSCP(MIN)%(d)", "MSCP(CEN)%(d)", "MSCP(MAX)%(d)", "MSCP±值%"	// 18~21
					, "M.O.L.%"	// 22
					, "LAMP O.D.%"	// 23
					, "BASE O.D. 1%"	// 24
					, "BASE O.D. 2%"	// 25
					, "L.C.L.%"	// 26
					, "LEAD LENGTH%"	// 27
					, "LEAD LENGTH1%"	// 28
					, "LEAD DIA.%"	// 29
					, "ALIGNMENT%"	// 30
					, "MARKING%"	// 31
					, "MARK-YYMM%|FALSE,TRUE|"	// 32
					, "MARKING_2%"	// 33
					, "MARKING_3%"	// 34
					, "PLATING%"	// 35
					, "FILA SHAPE%"	// 36
					, "AVG LIFE HRS-工%(d)"	// 37
					, "AGING%"	// 38
					, "PIN SPACING%"	// 39
					, "補充規格名稱%"	// 40
					, "補充規格內容%"	// 41
					, "DESCRIPTION%"	// 42
					, "數據抬頭1%"	// 43
					, "數據抬頭2%"	// 44
					, "數據抬頭3%"	// 45
					, "LAMP O.D.2%" // 46
			};
		}
		// Other tables get null rather than an empty array.
		return null;
	}

	// ============================================================
	// B. 欄位預設值
	// 格式 -> 欄(0起算)#1:不顯示0:顯示#EL元件
	// 範例 -> 7#1#
	// ============================================================
	public static Vector getColumnDefaults(final String tableName) {
		final Vector rtn = new Vector();
		if(tableName.startsWith("d_prd_cust")) {
			// For d_prd_cust tables the vector holds two three-element entries, for columns 0 and
			// 1.
			rtn.addElement(new String[] {"0" // 第0欄
			, "true" // 預設不顯示
			, ""
			});
			rtn.addElement(new String[] {"1" // 第1欄
			, "true" // 預設不顯示
			, ""
			});
		}
		return rtn;
	}

	// ============================================================
	// C. 欄位樣式
	// 格式 -> -
	// 範例 -> -
	// ============================================================
	public static void styleRow(final Vector numbers, final TableItem row, final int i) {
		
		// Four colors are allocated through Display.getDefault on each call, one per styled role.
		final Color fSameBackground = new Color(Display.getDefault(), new RGB(0, 255, 128));
		final Color fAbnormalNumber = new Color(Display.getDefault(), new RGB(255, 0, 0));
		final Color fGenericText = new Color(Display.getDefault(), new RGB(128, 0, 64));
		final Color fLabelCount = new Color(Display.getDefault(), new RGB(0, 0, 255));

		// Entry i of numbers is a String[] describing one row; index 12 is the highest read here,
		// so it needs at least 13 elements.
		final String lineCode = ((String[])numbers.get(i))[0];
		final String attr = ((String[])numbers.get(i))[3]; // 欄位屬性
		final String markCode = ((String[])numbers.get(i))[9];
		// The test on element 10 ignores case, so both "Y" and "y" lock, and a locked row gets a
		// red column 1.
		final boolean locked = ((String[])numbers.get(i))[10].toLowerCase().equals("y");
		final String hexString = ((String[])numbers.get(i))[11];
		final String octString = ((String[])numbers.get(i))[12];
		row.setForeground(0, fLabelCount);
		row.setBackground(1, fSameBackground);
		row.setForeground(3, fGenericText);
		if(attr.contains("int") || attr.contains("num")) {
			row.setForeground(2, fAbnormalNumber);
		}
		if(locked) {
			row.setForeground(1, fAbnormalNumber);
		}
		// At most one marker goes into column 0, in this order: markCode "x", then a non-empty
		// lineCode, hex string, oct string. A row with all four empty keeps its text. For example,
		// markCode "" and lineCode "A1" with a hex value give "⊙".
		if(markCode.equals("x")) {
			row.setText(0, "★");
		} else if(lineCode.length() > 0) {
			row.setText(0, "⊙");
		} else if(hexString.length() > 0) {
			row.setText(0, "∥");
		} else if(octString.length() > 0) {
			row.setText(0, "⊕");
		}
	}

	// ============================================================
	// D. 可合併欄
	// 格式 -> 欄(0起算)#合併寬度(欄數0起算)
	// 範例 -> 8#3
	// ============================================================
	public static int[] getColumnSpans(final String tableName) {
		if(tableName.startsWith("d_prd_cust")) {
			// Java zero-fills the array, so d_prd_cust yields {0, 1, 6}.
			final int[] ints = new int[3];
			ints[1] = 1;
			ints[2] = 6;
			return ints;
		}
		// 員工資料 (app.entry3): 公司代碼, 身份證號, 姓名
		if(tableName.startsWith("m_employee")) {
			return new int[] {0, 1, 2};
		}
		return null;
	}

	// ============================================================
	// E. 隱藏欄位
	// 格式 -> 欄(0起算)
	// 範例 -> 0
	// ============================================================
	public static int[] getHiddenColumns(final String tableName) {
		if(tableName.startsWith("d_prd_cust")) {
			// This yields {0, 1}, and the default new int[1] below is {0}, so column 0 is returned
			// as hidden for every table.
			final int[] ints = new int[2];
			ints[1] = 1;
			return ints;
		}
		return new int[1];
	}

	// ============================================================
	// F. 連結選單編碼
	// 格式 -> 編號#提示字#選單值變數以分號區隔參數
	// 範例 -> CURRENCY_ID#幣別*#d_currency.currency_id*
	// ============================================================
	public static Vector getColumnKeys(final String tableName) {
		final Vector rtn = new Vector();
		if(tableName.startsWith("d_prd_cust")) {
			// A single entry for the cust_id column, whose second and third elements are both the
			// customer id from DatabaseManager.configHolder.
			rtn.addElement(new String[]{"cust_id"
				, DatabaseManager.configHolder.getCustomerId()
				, DatabaseManager.configHolder.getCustomerId()
				});
		}
		return rtn;
	}

	// ============================================================
	// G. 新增按鈕名稱
	// 格式 -> -
	// 範例 -> -
	// ============================================================
	public static Vector getColumnHeaders(final String tableName) {
		final Vector rtn = new Vector();
		// Four fixed labels for d_prd_cust tables; other tables get none.
		if(tableName.startsWith("d_prd_cust")) {
			rtn.addElement("客戶編號");
			rtn.addElement("產品編號");
			rtn.addElement("編號複製");
			rtn.addElement("顯示圖案");
		}
		return rtn;
	}

	// ============================================================
	// H. 商業邏輯
	// 格式 -> -
	// 範例 -> -
	// ============================================================
	public static Vector getRowKeyIndexes(final String tableName) {
		final Vector rtn = new Vector();
		// Unlike the other lookups, this one needs an exact table name, not a prefix.
		if(tableName.equals("d_xxxtalk")) {
			rtn.addElement(new int[]{5});
		}
		return rtn;
	}

	
	// ============================================================
	// I. 商業邏輯
	// 格式 -> -
	// 範例 -> -
	// ============================================================
	private static int readLengthLimit(final Vector numbers, final int i) {
		// Element 5 of a numbers row is parsed as an int and passed as the precision argument to
		// the DbUtil calls; non-numeric text throws NumberFormatException.
		return Integer.valueOf(((String[])numbers.get(i))[5]);
	}
	/**
	 * Reads and writes only column 2 of editTexts, indexing rows by the cell numbers in each rule.
	 * The tax flag at row 7 is read before any rule is checked, so the grid needs at least eight
	 * rows even when no rule applies.
	 */
	public static void recalcTotals(final String key, final Vector numbers, final Text[][] editTexts) {
		if(editTexts == null) {
			return;
		}
		final String taxFlag = editTexts[7][2].getText(); // 稅別
		final double taxRate = DatabaseManager.config.getTaxRate(); // 稅率
		final String TABLE_6LINES_FIXTAX = "6";
		final String TABLE_4LINES_FIXTTL = "4";
		final Vector rule = new Vector();
		// Rules exist only for the key "xxxxxxx"; any other key builds an empty list and changes
		// nothing. This rule sets row 6 from row 4 minus row 5, so texts "100" and "30" write
		// subtractPrecise(100, 30, precision of row 6), formatted with that precision.
		if(key.equals("xxxxxxx")) {
			rule.addElement(new String[]{TABLE_6LINES_FIXTAX // 設此欄等於
					, TABLE_4LINES_FIXTTL // 此欄
					, "-" // 運算子
					, "5" // 減去此欄(多欄以|分隔)
					});
		}
		for(int p=0;p<rule.size();p++) {
			final String[] rulex = (String[])rule.get(p);
			if(!rulex[3].equals("tax_fg")) {
				final int cellA = Integer.valueOf(rulex[0]);
				final int cellB = Integer.valueOf(rulex[1]);
				final String method = rulex[2];
				double result = 0;
				double valueA = 0;
				double valueB = 0;
				final int dotA = readLengthLimit(numbers, cellA);
				final int dotB = readLengthLimit(numbers, cellB);
				final String inputB = editTexts[cellB][2].getText();
				if(inputB.length() > 0) {
					valueB = DbUtil.roundTo(Double.valueOf(inputB), dotB);
				}
				final int[] list; 
				if(rulex[3].contains("|")) {
					// split takes a regular expression in which "|" is special, so the separators
					// are first turned into "@"; "5|6" becomes [5, 6].
					final String[] tmps = rulex[3].replace("|", "@").split("@");
					list = new int[tmps.length];
					for(int o=0;o<list.length;o++) {
						list[o] = Integer.valueOf(tmps[o]);
					}
				} else {
					final String tmp = rulex[3];
					list = new int[1];
					list[0] = Integer.valueOf(tmp);
				}
				// The listed rows are each rounded to their own precision and summed into valueA,
				// with empty cells counting as 0.
				for(int o=0;o<list.length;o++) {
					final String inputA = editTexts[list[o]][2].getText();
					final int dotC = readLengthLimit(numbers, list[o]);
					if(inputA.length() > 0) {
						valueA += DbUtil.roundTo(Double.valueOf(inputA), dotC);
					}
				}
				// valueB is the left operand, so "-" gives row cellB minus the summed rows; an
				// unknown operator leaves result at 0, which is still written.
				if(method.equals("+")) {
					result = DbUtil.addPrecise(valueB, valueA, dotA);
				} else if(method.equals("-")) {
					result = DbUtil.subtractPrecise(valueB, valueA, dotA);
				} else if(method.equals("*")) {
					result = DbUtil.multiplyPrecise(valueB, valueA, dotA);
				} else if(method.equals("/")) {
					result = DbUtil.dividePrecise(valueB, valueA, dotA);
				}
				editTexts[cellA][2].setText(DbUtil.formatAmount(result, dotA));
			} else {
				// The "tax_fg" form takes cellB's rounded value as the base. Only when the tax
				// flag is "未稅" does it write to cellA that base times the configured tax rate,
				// rounded with Math.round; otherwise cellA is set to 0.
				final int cellA = Integer.valueOf(rulex[0]);
				final int cellB = Integer.valueOf(rulex[1]);
				double valueA = 0;
				double valueB = 0;
				final int dotA = readLengthLimit(numbers, cellA);
				final int dotB = readLengthLimit(numbers, cellB);
				final String inputB = editTexts[cellB][2].getText();
				if(inputB.length() > 0) {
					valueA = DbUtil.roundTo(Double.valueOf(inputB), dotB);
				}
				if(taxFlag.equals("未稅")) {
					valueB = Math.round(DbUtil.multiplyPrecise(valueA, taxRate, dotA));
				}
				editTexts[cellA][2].setText(DbUtil.formatAmount(valueB, dotA));
			}
		}
	}
}

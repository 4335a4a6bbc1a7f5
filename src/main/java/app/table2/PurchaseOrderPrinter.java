/*
 * Builds purchase-order and requisition reports as PDF files from database rows, and offers
 * lookups that check product, supplier and currency codes before an order is saved. Each build
 * method resets the shared static list `lines`, appends header entries through a private helper,
 * then detail-table rows, a table_close entry and footer entries, and finally hands the list to
 * ReportWriter.write. Entries are strings whose fields are split by @@ and whose table cells are
 * split by ##. Because every build and header method works on the same static list, only one
 * report can be built at a time. The lookup methods each run one parameterized query on the POS
 * connection and close their statement in finally.
 */
package app.table2;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportWriter;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 採購單列印工具類
 */
public final class PurchaseOrderPrinter {
    /**
     * Raw Vector of report entry strings shared by the build methods and the header helpers; each
     * build method replaces it with a new Vector before appending, so entries from an earlier
     * report never carry over.
     */
    private static Vector lines = new Vector();
    /**
     * Appended to "d_prd_" to choose which product table validateProductIds and getProductInfo
     * query.
     */
    private static String year = "2017";

    /**
     * 驗證產品編號是否存在
     */
    public static boolean validateProductIds(Shell shell, Text[][] grid) {
        // Starts false and becomes true only once the statement is prepared, so a failure to get
        // or prepare the statement returns false.
        boolean result = false;
        String prdTable = "d_prd_" + year;
        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stat = null;
        try {
            String sql = "SELECT * FROM " + prdTable + " where prd_id=?";
            stat = conn.prepareStatement(sql);
            result = true;
            ResultSet rs;
            // Column 2 of each grid row holds the product id; empty cells are skipped, so a grid
            // with no ids returns true.
            for (int i = 0; i < grid.length; i++) {
                String prdId = grid[i][2].getText();
                if (prdId.length() > 0) {
                    stat.setString(1, prdId);
                    rs = stat.executeQuery();
                    boolean exist = rs.next();
                    rs.close();
                    // Stops at the first unknown id, after showing one error box, so later bad ids
                    // are not reported until this one is corrected.
                    if (!exist) {
                        result = false;
                        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                        mb.setText("");
                        mb.setMessage("產品編號 : " + prdId + "\n\n不存在!!");
                        mb.open();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only printed to stderr with this class and method name; the caller sees
            // just the boolean result.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try { stat.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * 判斷供應商是否存在
     */
    public static boolean supplyExists(String supplyId) {
        // Returns true when at least one d_supply row matches; a query failure is logged and
        // treated as not found.
        boolean isExist = false;
        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stat = null;
        ResultSet rs;
        String sql;
        try {
            sql = "SELECT * FROM d_supply where supply_id=?";
            stat = conn.prepareStatement(sql);
            stat.setString(1, supplyId);
            rs = stat.executeQuery();
            isExist = rs.next();
            rs.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try { stat.close(); } catch (Exception e) { }
        }
        return isExist;
    }

    /**
     * 取得供應商幣別
     */
    public static String getSupplyCurrency(String supplyId) {
        // Returns the supplier's currency_id, or the empty string when no supplier row matches or
        // the query fails.
        String result = "";
        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stat = null;
        ResultSet rs;
        String sql;
        try {
            sql = "SELECT * FROM d_supply where supply_id=?";
            stat = conn.prepareStatement(sql);
            stat.setString(1, supplyId);
            rs = stat.executeQuery();
            if (rs.next()) {
                result = rs.getString("currency_id");
            }
            rs.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try { stat.close(); } catch (Exception e) { }
        }
        return result;
    }

    /**
     * 取得產品資訊
     */
    public static String[] getProductInfo(String prdId, String purchType) {
        // Four drawing fields start as a single space and the rest as empty strings or "0", so an
        // unknown product still yields a full five-element result.
        String drawNo1 = " ";
        String drawNo2 = " ";
        String drawId2 = " ";
        String drawName2Eng = " ";
        String desc1 = "";
        String desc2 = "";
        String unit = "";
        String cost = "0";
        String prdTable = "d_prd_" + year;
        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stat = null;
        ResultSet rs;
        String sql;
        try {
            sql = "SELECT * FROM " + prdTable + " where prd_id=?";
            stat = conn.prepareStatement(sql);
            stat.setString(1, prdId);
            rs = stat.executeQuery();
            if (rs.next()) {
                drawNo1 = rs.getString("prd_name");
                drawNo2 = rs.getString("draw_no2");
                drawId2 = rs.getString("draw_id2");
                drawName2Eng = rs.getString("draw_name_eng");
                desc1 = rs.getString("description1");
                desc2 = rs.getString("description2");
                unit = rs.getString("unit");
                // Any purchase type containing 加工, including 外加工單, takes the machining cost; every
                // other type takes the standard cost. The double is turned into text by
                // concatenation, so 12.5 becomes "12.5".
                if (purchType.contains("加工")) {
                    cost = rs.getDouble("cost_machine") + "";
                } else {
                    cost = rs.getDouble("cost_std") + "";
                }
                // Empty drawing fields become a single space so that no field between the |
                // separators in col1 is ever empty.
                if (drawNo1.length() == 0) drawNo1 = " ";
                if (drawNo2.length() == 0) drawNo2 = " ";
                if (drawId2.length() == 0) drawId2 = " ";
                if (drawName2Eng.length() == 0) drawName2Eng = " ";
            }
            rs.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try { stat.close(); } catch (Exception e) { }
        }
        
        // 組合結果
        String col1 = drawNo2 + "|" + drawId2 + "|" + drawName2Eng + "|" + drawNo1;
        // Result order is combined drawing text, description1, description2, unit and cost; for a
        // missing product col1 is " | | | " and cost is "0".
        return new String[]{col1, desc1, desc2, unit, cost};
    }

    /**
     * 判斷幣別是否存在
     */
    public static boolean currencyExists(String currencyId) {
        // An empty id returns false at once without touching the database.
        if (currencyId.length() == 0) {
            return false;
        }
        boolean isExist = false;
        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stat = null;
        ResultSet rs;
        String sql;
        try {
            sql = "SELECT * FROM d_currency where currency_id=?";
            stat = conn.prepareStatement(sql);
            stat.setString(1, currencyId);
            rs = stat.executeQuery();
            isExist = rs.next();
            rs.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try { stat.close(); } catch (Exception e) { }
        }
        return isExist;
    }

    /**
     * 建立採購單報表
     */
    public static void buildPurchaseOrder(String pdfPath, String purchId) {
        // Any old file at pdfPath is deleted first; if it still exists afterwards, the method
        // returns without building anything, so an existing file is never overwritten.
        if (new File(pdfPath).getAbsoluteFile().exists()) {
            new File(pdfPath).delete();
        }
        if (new File(pdfPath).getAbsoluteFile().exists()) {
            return;
        }
        lines = new Vector();
        String sql;
        ResultSet rs;
        PreparedStatement stat1 = null;
        PreparedStatement stat2 = null;
        try {
            String date = "";
            String supplyId = "";
            String purchType = "";
            String supplyName = "";
            String supplyEname = "";
            String currencyId = "";
            String tel1 = "";
            String fax1 = "";
            String terms = "";
            String addr1 = "";
            String mark = "";
            String mark1 = "";
            String mark2 = "";
            String mark3 = "";
            double totalSale = 0;
            double totalTax = 0;
            double otherAmt = 0;
            
            // 組合查詢SQL
            String joinWhere = "where purch_id=?" + " and d_supply_addr_detl.type='通訊'";
            // The header query joins d_purch to d_supply and to the 通訊 address row of
            // d_supply_addr_detl and reads 17 columns: 11 order fields, 5 supplier fields, then
            // the address.
            String tab2Select = SqlUtil.buildColumnList("d_purch",
                new String[]{"date", "supply_id", "type", "currency_id", "total_sale", "total_tax", "other_amt",
                             "mark", "mark1", "mark2", "mark3"});
            String tab3Select = SqlUtil.buildColumnList("d_supply",
                new String[]{"supply_cname", "supply_ename", "tel1", "fax1", "contacter"});
            String tab4Select = SqlUtil.buildColumnList("d_supply_addr_detl",
                new String[]{"address"});
            String tab2Join = SqlUtil.buildSingleLeftJoin("d_purch", "supply_id", "d_supply", "supply_id");
            String tab4Join = SqlUtil.buildSingleLeftJoin("d_purch", "supply_id", "d_supply_addr_detl", "supply_id");
            String allSelect = tab2Select + ',' + tab3Select + ',' + tab4Select;
            
            sql = "select " + allSelect + " from d_purch " + tab2Join + ' ' + tab4Join + ' ' + joinWhere;
            stat1 = DatabaseManager.getPosConnection().prepareStatement(sql);
            stat1.setString(1, purchId);
            rs = stat1.executeQuery();
            // Values are read by position, so their indexes must stay aligned with the order of
            // the column names listed above. Column 16 is the contacter field, stored in terms. If
            // no order row is found, every field stays empty and the totals stay 0.
            if (rs.next()) {
                date = rs.getString(1);
                supplyId = rs.getString(2);
                purchType = rs.getString(3);
                currencyId = rs.getString(4);
                totalSale = rs.getDouble(5);
                totalTax = rs.getDouble(6);
                otherAmt = rs.getDouble(7);
                mark = rs.getString(8);
                mark1 = rs.getString(9);
                mark2 = rs.getString(10);
                mark3 = rs.getString(11);
                supplyName = rs.getString(12);
                supplyEname = rs.getString(13);
                tel1 = rs.getString(14);
                fax1 = rs.getString(15);
                terms = rs.getString(16);
                addr1 = rs.getString(17);
                
                if (terms == null) terms = "";
                if (addr1 == null) addr1 = "";
                // An empty English supplier name falls back to the Chinese name for the English
                // header.
                if (supplyEname == null || supplyEname.length() == 0) {
                    supplyEname = supplyName;
                }
            }
            rs.close();
            
            // 決定單價小數位數
            int decimalPlaces = 4;
            // Currencies containing JPY, PH or TWD get 3 decimal places; every other code,
            // including an empty one, gets 4. This value drives rounding, formatting and the
            // integer-amount rule below.
            if (currencyId.contains("JPY") || currencyId.contains("PH")) {
                decimalPlaces = 3;
            } else if (currencyId.contains("TWD")) {
                decimalPlaces = 3;
            }
            
            // 產生表頭
            if (purchType.contains("英文")) {
                // A purchase type containing 英文 selects the English header and layout; anything
                // else, including an empty type, uses the Chinese layout.
                addEnglishHeader(purchId, date, supplyEname, tel1, fax1, terms, addr1);
            } else {
                addChineseHeader(purchId, date, supplyId, purchType, supplyName, tel1, fax1, terms);
            }
            
            // 處理採購明細
            int seq = 0;
            // Detail rows come back in seq order; the local seq counts rows read and is separate
            // from the stored seq number printed in the English item column.
            sql = "select seq"
                + " ," + "date_adv"
                + " ," + "prd_id"
                + " ," + "description1"
                + " ," + "description2"
                + " ," + "unit"
                + " ," + "qty"
                + " ," + "price"
                + " ," + "amt"
                + " ," + "matr"
                + " from d_purch_detl where purch_id=? order by seq";
            stat2 = DatabaseManager.getPosConnection().prepareStatement(sql);
            stat2.setString(1, purchId);
            rs = stat2.executeQuery();
            while (rs.next()) {
                seq++;
                int seqNo = rs.getInt(1);
                String dateAdv = rs.getString(2);
                String prdId = rs.getString(3);
                String desc1 = rs.getString(4);
                String desc2 = rs.getString(5);
                String unit = rs.getString(6);
                // Quantity is truncated to an int, so 12.9 becomes 12.
                int qty = (int) rs.getDouble(7);
                double price = rs.getDouble(8);
                double amt = rs.getDouble(9);
                String matr = rs.getString(10);
                
                price = DbUtil.roundTo(price, decimalPlaces);
                amt = DbUtil.roundTo(amt, decimalPlaces);
                
                String qtyStr = DbUtil.formatInteger(qty);
                String priceStr = DbUtil.formatNumber(price, decimalPlaces);
                String amtStr = DbUtil.formatNumber(amt, decimalPlaces);
                
                // 數量為整萬或整千時金額以整數顯示
                boolean isInteger = (decimalPlaces == 4 && qty % 10000 == 0) ||
                                   (decimalPlaces == 3 && qty % 1000 == 0);
                // Whole-thousand or whole-ten-thousand quantities print the amount without
                // decimals; for example, qty 3000 with 3 places or qty 20000 with 4 places. The
                // cast truncates, so 1234.5678 prints as 1234.
                if (isInteger) {
                    amtStr = DbUtil.formatInteger((int) amt);
                }
                
                String dateMonthName = DbUtil.toMonthNameDate(dateAdv);
                
                // 根據採購類型決定單元格格式
                String cellFormat = "cell2@@11@@1@@L@@";
                // 外加工單 is checked before 英文, so a type containing both takes the 外加工 cell style.
                if (purchType.contains("外加工單")) {
                    cellFormat = "cell@@11@@1@@L@@";
                } else if (purchType.contains("英文")) {
                    cellFormat = "cell8@@10@@1@@L@@";
                }
                
                // The Chinese row has seven cells: date, product, description1 and description2
                // joined by a space, unit, quantity, price and amount. This matches the seven
                // widths in the Chinese table_open entry.
                String value = dateMonthName + " ##" + prdId + " ##" + desc1 + " " + desc2 + "##" + unit + " ##" + qtyStr + "##" + priceStr + "##" + amtStr;
                
                String format = "@@L##L##L##L##R##R##R";
                if (purchType.contains("英文")) {
                    value = seqNo + "##" + prdId + " ##" + desc1 + " " + desc2 + "##" + dateMonthName + "##" + qtyStr + "##" + currencyId + " ##" + priceStr + "##" + amtStr;
                    // 第一行後的項目簡化顯示
                    if (seq >= 2) {
                        // In the English layout, only the first item row shows the currency code;
                        // later rows leave that column blank.
                        value = seqNo + "##" + prdId + " ##" + desc1 + " " + desc2 + "##" + dateMonthName + "##" + qtyStr + "## ##" + priceStr + "##" + amtStr;
                    }
                    format = "@@C##L##L##C##R##C##R##R";
                }
                
                if (purchType.contains("英文")) {
                    // The English layout puts an eight-cell blank separator row after each item,
                    // while the Chinese layout puts a seven-cell blank row before it. Each
                    // separator must keep the column count of its table.
                    lines.addElement(cellFormat + value + format);
                    lines.addElement("cell7@@8@@1@@L@@ ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C");
                } else {
                    lines.addElement("cell@@3@@1@@L@@ ## ## ## ## ## ## @@C##C##C##C##C##C##C");
                    lines.addElement(cellFormat + value + format);
                }
                
                // 外加工單的供料明細
                if (purchType.contains("外加工單")) {
                    // The matr text must split on = into exactly three parts, for example
                    // "A01=PCS=12"; anything else adds no material rows. The parts fill the three
                    // middle columns under 供料料件編號, 單位 and 供料數量.
                    String[] parsarr = matr.split("=");
                    if (matr.contains("=") && parsarr.length == 3) {
                        // A numeric third part is rounded to zero decimals and printed as an
                        // integer; non-numeric text is printed as stored.
                        if (DbUtil.isNumeric(parsarr[2])) {
                            parsarr[2] = DbUtil.formatInteger((int) DbUtil.roundTo(Double.valueOf(parsarr[2]), 0));
                        }
                        lines.addElement("cell@@8@@1@@L@@ ## ##供料料件編號##單位##供料數量## ## @@C##C##C##C##C##C##C");
                        String detailValue = parsarr[0] + "##" + parsarr[1] + "##" + parsarr[2];
                        lines.addElement("cell2@@11@@1@@L@@ ## ##" + detailValue + "## ## @@L##L##L##L##R##R##R");
                    }
                }
            }
            rs.close();
            // The detail table must be closed before the footer chunks are added.
            lines.addElement("table_close@@");
            
            // 表尾: 備註與金額合計
            if (purchType.contains("英文")) {
                // English totals keep the currency's decimal places, are left-padded to width 12,
                // and the grand total adds sale, tax and other amounts before formatting.
                String saleStr = DbUtil.padLeft(DbUtil.formatNumber(totalSale, decimalPlaces), 12);
                String taxStr = DbUtil.padLeft(DbUtil.formatNumber(totalTax, decimalPlaces), 12);
                String otherStr = DbUtil.padLeft(DbUtil.formatNumber(otherAmt, decimalPlaces), 12);
                String totalStr = DbUtil.padLeft(DbUtil.formatNumber(totalSale + totalTax + otherAmt, decimalPlaces), 12);
                lines.addElement("chunk@@5@@311@@5B@@" + DbUtil.repeatString("￣", 117));
                lines.addElement("chunk@@10@@305@@8B@@Notes : " + mark);
                lines.addElement("chunk@@10@@290@@8B@@        " + mark1);
                lines.addElement("chunk@@10@@275@@8B@@        " + mark2);
                lines.addElement("chunk@@10@@260@@8B@@        " + mark3);
                lines.addElement("chunk@@390@@305@@8B@@Total Items Price");
                lines.addElement("chunk@@390@@290@@8B@@Sales Tax");
                lines.addElement("chunk@@390@@275@@8B@@Freight Cost");
                lines.addElement("chunk@@390@@260@@8B@@Total PO Price");
                lines.addElement("chunk@@490@@305@@9B@@" + currencyId);
                lines.addElement("chunk@@535@@305@@8B@@" + saleStr);
                lines.addElement("chunk@@535@@290@@8B@@" + taxStr);
                lines.addElement("chunk@@535@@275@@8B@@" + otherStr);
                lines.addElement("chunk@@535@@260@@8B@@" + totalStr);
                lines.addElement("chunk@@550@@26@@9@@T-269-00");
                lines.addElement("image@@purch_e@@5@@35@@72");
            } else {
                // Chinese totals are truncated to int one by one before summing, so 100.9, 5.9 and
                // 0.9 print as 100, 5, 0 and a total of 105.
                int otherInt = (int) otherAmt;
                int taxInt = (int) totalTax;
                int saleInt = (int) totalSale;
                String saleStr = DbUtil.padLeft(DbUtil.formatInteger(saleInt), 12);
                String taxStr = DbUtil.padLeft(DbUtil.formatInteger(taxInt), 12);
                String otherStr = DbUtil.padLeft(DbUtil.formatInteger(otherInt), 12);
                String totalStr = DbUtil.padLeft(DbUtil.formatInteger(saleInt + taxInt + otherInt), 12);
                lines.addElement("chunk@@5@@343@@5B@@" + DbUtil.repeatString("￣", 117));
                lines.addElement("chunk@@10@@335@@12B@@備   註 : " + mark);
                lines.addElement("chunk@@10@@320@@12B@@      " + mark1);
                lines.addElement("chunk@@10@@305@@12B@@      " + mark2);
                lines.addElement("chunk@@10@@290@@12B@@      " + mark3);
                lines.addElement("chunk@@460@@335@@12B@@合  計 : " + saleStr);
                lines.addElement("chunk@@460@@320@@12B@@營業稅 : " + taxStr);
                lines.addElement("chunk@@460@@305@@12B@@運  費 : " + otherStr);
                lines.addElement("chunk@@460@@290@@12B@@總  計 : " + totalStr);
                lines.addElement("chunk@@550@@26@@9@@T-004-05");
                lines.addElement("image@@purch@@10@@35@@83");
            }
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
            // On any exception the method returns before writing, so no PDF is produced for a
            // failed order.
            return;
        } finally {
            // Either statement may still be null here; the empty catch absorbs the resulting
            // exception.
            try { stat1.close(); } catch (Exception e) { }
            try { stat2.close(); } catch (Exception e) { }
        }
        
        // 寫入報表檔
        ReportWriter.write(pdfPath, lines, null, 91, 99, "");
    }

    private static void addChineseHeader(String purchNo, String date, String supplyId, String purchType, String supplyName, String tel, String fax, String contacter) {
        // 表頭
        lines.addElement("paragraph@@C@@20@@1@@b@@ ");
        // The Chinese header always states TWD as the trading currency, whatever currency the
        // order holds.
        lines.addElement("paragraph@@C@@14@@1@@b@@範 例 商 行");
        lines.addElement("paragraph@@C@@11@@1@@b@@範例市範例區範例路1號");
        lines.addElement("paragraph@@C@@11@@1@@b@@電話 : (00)00000000    傳真 : (00)00000001");
        lines.addElement("paragraph@@C@@11@@1@@b@@編一編號 : 0 0 0 0 0 0 0 0");
        lines.addElement("paragraph@@C@@12@@1@@b@@訂    貨    單");
        lines.addElement("image@@sli@@10@@780@@90");
        lines.addElement("chunk@@10@@700@@12B@@日    期 : " + DbUtil.toMonthNameDate(date));
        lines.addElement("chunk@@430@@700@@12B@@採購單號 : " + purchNo);
        lines.addElement("chunk@@5@@692@@5B@@" + DbUtil.repeatString("￣", 117));
        lines.addElement("chunk@@10@@685@@12B@@廠商編號 : " + supplyId);
        lines.addElement("chunk@@320@@685@@12B@@公司名稱 : " + supplyName);
        lines.addElement("chunk@@10@@670@@12B@@電    話 : " + tel);
        lines.addElement("chunk@@320@@670@@12B@@傳    真 : " + fax);
        lines.addElement("chunk@@10@@655@@12B@@連 絡 人 : " + contacter);
        lines.addElement("chunk@@320@@655@@12B@@交易幣別 : TWD");
        for (int i = 0; i < 3; ++i) {
            lines.addElement("paragraph@@L@@12@@1@@b@@ ");
        }
        
        // 明細表頭
        lines.addElement("table_open@@100@@L@@8@@1@@B@@null&1##null&1.5##null&2.2##null&0.5##null&0.9##null&0.8##null&0.8");
        // Only the quantity column title changes: 加工數量 for 外加工單 and 採購數量 otherwise.
        if (purchType.contains("外加工單")) {
            lines.addElement("cell5@@10@@1@@B@@" + "預進日期" + "##" + "產品編號" + "##" + "名稱規格" + "##" + "單位" + "##" + "加工數量" + "##" + "單價" + "##" + "金額" + "@@C##C##C##C##C##C##C");
        } else {
            lines.addElement("cell5@@10@@1@@B@@" + "預進日期" + "##" + "產品編號" + "##" + "名稱規格" + "##" + "單位" + "##" + "採購數量" + "##" + "單價" + "##" + "金額" + "@@C##C##C##C##C##C##C");
        }
    }

    private static void addEnglishHeader(String purchNo, String date, String supplyEname, String tel, String fax, String terms, String addr1) {
        // 表頭
        lines.addElement("paragraph@@C@@20@@1@@b@@ ");
        // Unlike the Chinese header, the date is printed as stored, without month-name conversion.
        lines.addElement("paragraph@@C@@14@@1@@b@@Example Trading Co.");
        lines.addElement("paragraph@@C@@11@@1@@b@@No.1, Example Road, Example District, Example City 00000");
        lines.addElement("paragraph@@C@@11@@1@@b@@Tel: 000-0-00000000 , Fax: 000-0-00000001");
        lines.addElement("paragraph@@C@@13@@1@@b@@PURCHASE ORDER");
        lines.addElement("image@@sli@@10@@780@@90");
        lines.addElement("chunk@@10@@715@@12B@@PO Date :   " + date);
        lines.addElement("chunk@@10@@700@@12B@@PO Number : " + purchNo);
        lines.addElement("chunk@@10@@685@@11@@To : ");
        lines.addElement("chunk@@40@@685@@10B@@" + supplyEname);
        
        // Addresses of 6 or more characters are split near the middle over two lines; for 10
        // characters, length is 5, so the first line takes 4 characters and the second takes 6.
        // Shorter addresses are not printed.
        if (addr1.length() >= 6) {
            int length = addr1.length() / 2;
            lines.addElement("chunk@@40@@670@@12B@@" + addr1.substring(0, length - 1));
            lines.addElement("chunk@@40@@655@@12B@@" + addr1.substring(length - 1));
        }
        
        lines.addElement("chunk@@40@@625@@12B@@" + "Tel: " + tel);
        lines.addElement("chunk@@40@@610@@12B@@" + "Fax: " + fax);
        lines.addElement("chunk@@40@@595@@12B@@" + "Attn: " + terms);
        lines.addElement("chunk@@310@@715@@11@@Page :");
        lines.addElement("chunk@@370@@715@@12B@@1 of 1");
        lines.addElement("chunk@@310@@685@@11@@Ship to :");
        lines.addElement("chunk@@370@@685@@12B@@Example Trading Co.");
        lines.addElement("chunk@@370@@670@@12B@@No.1, Example Road");
        lines.addElement("chunk@@370@@655@@12B@@Example District, Example City");
        lines.addElement("chunk@@370@@640@@12B@@00000");
        lines.addElement("chunk@@370@@625@@12B@@ ");
        lines.addElement("chunk@@310@@610@@11@@Ship via");
        lines.addElement("chunk@@370@@610@@12B@@EMS");
        lines.addElement("chunk@@370@@595@@12B@@ ");
        
        for (int i = 0; i < 8; ++i) {
            lines.addElement("paragraph@@L@@11@@1@@b@@ ");
        }
        
        // 明細表頭
        lines.addElement("table_open@@100@@L@@8@@1@@B@@null&0.4##null&1.3##null&2.7##null&1##null&0.9##null&0.7##null&0.8##null&0.9");
        // Eight header cells, matching the eight widths of the table_open entry above and the
        // eight cells of each English item row.
        lines.addElement("cell5@@10@@1@@B@@" + "Item" + "##" + "Part Number" + "##" + "Description" + "##" + "Required\nDate" + "##"
            + "Quantity" + "##" + "Currency" + "##" + "Unit\nPrice /EA" + "##" + "Total\nPrice" + "@@C##C##C##C##C##C##C##C");
    }

    /**
     * 建立請購單報表
     */
    public static void buildRequisitionForm(String pdfPath, String requNo) {
        // Unlike buildPurchaseOrder, an existing file at pdfPath is not removed first, and on an
        // exception the partly built list is still written at the end.
        lines = new Vector();
        String sql;
        ResultSet rs;
        PreparedStatement stat = null;
        PreparedStatement detailStat = null;
        try {
            sql = "select purch_id from d_purch "
                + " where mark=? and length(purch_id)>0" + " order by purch_id";
            stat = DatabaseManager.getPosConnection().prepareStatement(sql);
            
            // 建立表頭
            addRequisitionHeader(requNo);
            
            // 取得請購單明細
            Vector purchIds = new Vector();
            // Finds every order whose mark equals the requisition number and whose purch_id is not
            // empty, in purch_id order.
            stat.setString(1, requNo);
            rs = stat.executeQuery();
            while (rs.next()) {
                purchIds.addElement(rs.getString(1));
            }
            rs.close();
            
            sql = "select date_adv"
                + " ," + "prd_id"
                + " ," + "description1"
                + " ," + "description2"
                + " ," + "unit"
                + " ," + "qty"
                + " ," + "amt"
                + " from d_purch_detl where purch_id=? order by seq";
            // One detail statement on the same connection is reused for each order id by resetting
            // its parameter.
            detailStat = stat.getConnection().prepareStatement(sql);
            for (int i = 0; i < purchIds.size(); ++i) {
                String purchId = (String) purchIds.get(i);
                detailStat.setString(1, purchId);
                rs = detailStat.executeQuery();
                while (rs.next()) {
                    String dateAdv = rs.getString(1);
                    String prdId = rs.getString(2);
                    String desc1 = rs.getString(3);
                    String desc2 = rs.getString(4);
                    String unit = rs.getString(5);
                    int qty = (int) rs.getDouble(6);
                    // Amount is rounded to zero decimals and cast to int before formatting.
                    int amt = (int) DbUtil.roundTo(rs.getDouble(7), 0);
                    
                    String qtyStr = DbUtil.formatInteger(qty);
                    String amtStr = DbUtil.formatInteger(amt);
                    
                    String cellFormat = "cell8@@11@@1@@L@@";
                    // Nine cells matching the header: product, description1, unit, quantity under
                    // 請購量, a blank 採購量 column, amount, order id, date, and description2 under 備註.
                    String value = prdId + " ##" + desc1 + " ##" + unit + " ##" + qtyStr + "## ##" + amtStr + "##" + purchId + "##" + dateAdv + " ##" + desc2 + " ";
                    String format = "@@L##L##C##R##R##R##C##C##L";
                    
                    lines.addElement(cellFormat + value + format);
                }
                rs.close();
            }
            // A blank nine-cell row ends the table before it is closed and the footer chunks are
            // added.
            lines.addElement("cell7@@11@@1@@L@@ ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C");
            lines.addElement("table_close@@");
            lines.addElement("chunk@@20@@60@@11@@" + "(1)白色聯:物管   (2)紅色聯:採購");
            lines.addElement("chunk@@550@@60@@11@@T-009-03");
            lines.addElement("chunk@@20@@20@@11@@核准: ____________________________  採購: ____________________________  申請: ____________________________");
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        } finally {
            try { stat.close(); } catch (Exception e) { }
            try { detailStat.close(); } catch (Exception e) { }
        }
        
        // This call differs from the purchase-order write only in its final argument, "40".
        ReportWriter.write(pdfPath, lines, null, 91, 99, "40");
    }

    private static void addRequisitionHeader(String no) {
        // Header entries are appended to the list that buildRequisitionForm has just reset; the
        // printed date is the current date from DbUtil.getDate.
        lines.addElement("paragraph@@C@@8@@1@@b@@ ");
        lines.addElement("paragraph@@C@@14@@1@@b@@範 例 商 行");
        lines.addElement("paragraph@@C@@12@@1@@b@@請    購    單");
        lines.addElement("chunk@@20@@335@@12B@@" + DbUtil.toMonthNameDate(DbUtil.getDate()));
        lines.addElement("chunk@@530@@335@@12B@@" + "No. " + no);
        // The loop bound 0 inclusive adds exactly one blank paragraph.
        for (int i = 0; i <= 0; ++i) {
            lines.addElement("paragraph@@L@@12@@1@@b@@ ");
        }
        
        // 表頭
        lines.addElement("table_open@@96@@C@@8@@1@@B@@null&1.5##null&2.2##null&0.5##null&0.9##null&0.9##null&0.8##null&1.2##null&1##null&0.8");
        // Nine header cells matching the nine widths of the table_open entry above and the nine
        // cells of each detail row.
        lines.addElement("cell5@@10@@1@@B@@" + "產品編號" + "##" + "名稱規格" + "##" + "單\n位" + "##" + "請購量" + "##" + "採購量" + "##"
            + "總價" + "##" + "採購編號" + "##" + "預交日期" + "##" + "備註" + "@@C##C##C##C##C##C##C##C##C");
    }
}

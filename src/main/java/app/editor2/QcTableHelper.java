package app.editor2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Static per-table lookups keyed by table name. Only names starting with "d_prd_cust_qc" get real
 * data. Other names get null, empty or default results.
 */
public final class QcTableHelper {

    /**
     * Returns column headers (GUI column labels) for the requested table
     * 
     * @param tablename the table name
     * @return column header strings or null if not applicable
     */
    public static String[] getColumnHeaders(String tablename) {
        String[] qcHeader = null;
        if (tablename.startsWith("d_prd_cust_qc")) { // 客戶產品品檢單
            // The product lookup table carries the year field, so "d_prd_" + "2017" gives
            // "d_prd_2017".
            String prdTableName = "d_prd_" + year;
            qcHeader = new String[] {
                    // index 0: columnName1
                    "客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*",
                    // index 1: columnName2
                    "客戶產品編號%(x)(u)(r)(m)#prd_cust_id#",
                    // index 2: columnName3
                    "產品編號%(x)(u)(r)#prd_id#*" + prdTableName + ",prd_id,prd_cname,產品名稱*",
                    // index 3: columnName4
                    "報表產品編號1%",
                    // index 4: columnName5
                    "報表產品編號2%",
                    // index 5: columnName6
                    "報表產品類型%",
                    // index 6: columnName7 / REMARK1 (columnName7)
                    "REMARK1%",
                    // index 7: columnName8 / REMARK2 (columnName8)
                    "REMARK2%",
                    // index 8: columnName9 / REMARK3 (columnName9)
                    "REMARK3%",
                    // index 9: columnName10 / REMARK4 (columnName10)
                    "REMARK4%",
                    // index 10: columnName11
                    "出廠附件1%#factory_qc_id#",
                    // index 11: columnName12
                    "出廠附件2%#factory_qc_id#",
                    // index 12: columnName13
                    "出廠附件3%#factory_qc_id#",
                    // index 13: columnName14
                    "出廠附件4%#factory_qc_id#",
                    // index 14: columnName15
                    "出廠附件5%#factory_qc_id#"
            };
        } // no other qc tables known currently
        // Null for any table other than the QC one, so callers must handle null.
        return qcHeader;
    }

    /**
     * Returns row definitions (Vector of String[]) for the requested QC table.
     */
    public static Vector getRowDefs(String tablename) {
        // Each row definition is {index, flag, ""}. Other tables get an empty vector.
        Vector row = new Vector();
        if (tablename.startsWith("d_prd_cust_qc")) { // 客戶產品品檢單
            row.addElement(new String[] { "0", "true", "" });
            row.addElement(new String[] { "1", "true", "" });
            row.addElement(new String[] { "2", "xtrue", "" });
        } // no other QC tables handled here

        return row;
    }

    /**
     * Applies colors and a marker symbol to a display table item based on its
     * row definition
     * 
     * @param rowDefs
     * @param item
     * @param idx
     */
    public static void styleItem(Vector rowDefs, TableItem item, int idx) {
        Color green = new Color(Display.getDefault(), new RGB(0, 255, 128));
        Color red = new Color(Display.getDefault(), new RGB(255, 0, 0));
        Color brown = new Color(Display.getDefault(), new RGB(128, 0, 64));
        Color blue = new Color(Display.getDefault(), new RGB(0, 0, 255));
        // Every row definition read here needs at least 13 elements. Index 10 counts as true only
        // for "y" in any case.
        String mt1 = ((String[]) rowDefs.get(idx))[0];
        String mt4 = ((String[]) rowDefs.get(idx))[3]; // SQL型別
        String mt9 = ((String[]) rowDefs.get(idx))[9];
        boolean mt10 = ((String[]) rowDefs.get(idx))[10].toLowerCase()
                .equals("y") ? true : false;
        String mt11 = ((String[]) rowDefs.get(idx))[11];
        String mt12 = ((String[]) rowDefs.get(idx))[12];

        item.setForeground(0, blue);
        item.setBackground(1, green);
        item.setForeground(3, brown);
        // Types containing "int" or "num" get red text in column 2.
        if (mt4.contains("int") || mt4.contains("num")) {
            item.setForeground(2, red);
        }
        if (mt10) {
            item.setForeground(1, red);
        }

        // The marker follows a fixed precedence: mt9 equal to "x", then non-empty mt1, mt11, mt12.
        // If none match, column 0 text is left unchanged.
        if (mt9.equals("x")) {
            item.setText(0, "★");
        } else if (mt1.length() > 0) {
            item.setText(0, "⊙");
        } else if (mt11.length() > 0) {
            item.setText(0, "∥");
        } else if (mt12.length() > 0) {
            item.setText(0, "⊕");
        }
    }

    /**
     * Returns the column indexes that are important for a specific table
     */
    public static int[] getColumnIndexes(String tablename) {
        if (tablename.startsWith("d_prd_cust_qc")) { // 客戶產品品檢單
            return new int[] { 0, 1, 2 };
        }
        // Null, not an empty array, for other tables.
        return null;
    }

    /**
     * Returns the set of special rows for a table
     */
    public static int[] getSpecialIndexes(String tablename) {
        if (tablename.startsWith("d_prd_cust_qc")) { // 客戶產品品檢單
            return new int[] { 0, 1 };
        }
        // Every other table gets the single special index 0.
        return new int[] { 0 };
    }

    // helper table name year
    private static String year = "2017";

    /**
     * Returns the key column definitions for a table
     */
    public static Vector getKeyColumns(String tablename) {
        Vector kcols = new Vector();
        if (tablename.startsWith("d_prd_cust_qc")) { // 客戶產品品檢單
            // The cust_id entry holds the configured customer id in both its second and third
            // slots.
            kcols.addElement(
                    new String[] { "cust_id", DatabaseManager.configHolder.getCustomerId(), DatabaseManager.configHolder.getCustomerId() });
        }
        return kcols;
    }

    /**
     * Returns the display column titles for a table
     */
    public static Vector getColumnTitles(String tablename) {
        Vector ctitles = new Vector();
        if (tablename.startsWith("d_prd_cust_qc")) { // 客戶產品品檢單
            ctitles.addElement("客戶編號");
            ctitles.addElement("產品編號");
            ctitles.addElement("客戶產品編號");
            ctitles.addElement("編號複製");
        }
        return ctitles;
    }

    /**
     * Returns the special row definitions for a table
     */
    public static Vector getSpecialRows(String tablename) {
        Vector rows = new Vector();
        // Matches the exact name, unlike the prefix checks elsewhere.
        if (tablename.equals("d_xxxtalk")) {
            rows.addElement(new int[] { 5 });
        }
        return rows;
    }

    // Helper to read decimal places from row definitions
    private static int getDecimals(Vector rowDefs, int index) {
        // Decimal places sit at index 5. A non-integer value throws NumberFormatException.
        String defn = ((String[]) rowDefs.get(index))[5];
        return Integer.valueOf(defn);
    }

    /**
     * Recalculate derived numeric fields based on provided text widgets for specific
     * table name.
     */
    public static void recalculate(String tablename, Vector rowDefs, Text[][] fieldTexts) {
        // A null grid is a no-op. Otherwise row 7 is read first, so the grid needs at least 8 rows
        // even when no rule matches.
        if (fieldTexts == null)
            return;
        String taxFlag = fieldTexts[7][2].getText();
        double taxRate = DatabaseManager.config.getTaxRate();
        String t = tablename;
        Vector atts = new Vector();
        // A rule is {target, source, op, args}, and values sit in column 2. {"6","4","-","5"} sets
        // field 6 to field 4 minus field 5, using field 6's decimals.
        if (t.equals("xxxxxxx")) {
            atts.addElement(new String[] { "6", "4", "-", "5" });
        }

        for (int i = 0; i < atts.size(); i++) {
            String[] g = (String[]) atts.get(i);
            if (!g[3].equals("tax_fg")) {
                int idx1 = Integer.valueOf(g[0]);
                int idx2 = Integer.valueOf(g[1]);
                String op = g[2];
                double r = 0.0;
                double q = 0;

                int decimals1 = getDecimals(rowDefs, idx1);
                int decimals2 = getDecimals(rowDefs, idx2);
                double q1 = 0;
                String valueText = fieldTexts[idx2][2].getText();
                if (valueText.length() > 0) {
                    q1 = DbUtil.roundTo(Double.valueOf(valueText), decimals2);
                }
                int[] args = null;
                if (g[3].contains("|")) {
                    // split takes a regex where a bare "|" matches everywhere, so it is swapped
                    // for "@" first. "5|8" gives {5, 8}, and those fields are summed.
                    String[] sArgs = g[3].replace("|", "@").split("@");
                    args = new int[sArgs.length];
                    for (int z = 0; z < sArgs.length; z++)
                        args[z] = Integer.valueOf(sArgs[z]);
                } else {
                    args = new int[] { Integer.valueOf(g[3]) };
                }
                for (int k = 0; k < args.length; k++) {
                    String argText = fieldTexts[args[k]][2].getText();
                    int decimals3 = getDecimals(rowDefs, args[k]);
                    // Empty argument fields count as 0.
                    if (argText.length() > 0) {
                        q += DbUtil.roundTo(Double.valueOf(argText), decimals3);
                    }
                }
                // An unknown operator leaves the result at 0.
                if (op.equals("+")) {
                    r = DbUtil.addPrecise(q1, q, decimals1);
                } else if (op.equals("-")) {
                    r = DbUtil.subtractPrecise(q1, q, decimals1);
                } else if (op.equals("*")) {
                    r = DbUtil.multiplyPrecise(q1, q, decimals1);
                } else if (op.equals("/")) {
                    r = DbUtil.dividePrecise(q1, q, decimals1);
                }

                fieldTexts[idx1][2].setText(DbUtil.formatAmount(r, decimals1));
            } else {
                int idx1 = Integer.valueOf(g[0]);
                int idx2 = Integer.valueOf(g[1]);
                double r = 0.0;
                double q = 0;
                int decimals1 = getDecimals(rowDefs, idx1);
                int decimals2 = getDecimals(rowDefs, idx2);
                String valueText = fieldTexts[idx2][2].getText();
                if (valueText.length() > 0) {
                    q = DbUtil.roundTo(Double.valueOf(valueText), decimals2);
                }
                // Tax rule: the target becomes source times taxRate, rounded to a whole number,
                // only when the flag is "未稅", so 1000 at 0.05 gives 50. Otherwise it is 0.
                if (taxFlag.equals("未稅")) {
                    r = (double) Math.round(DbUtil.multiplyPrecise(q, taxRate, decimals1));
                }
                fieldTexts[idx1][2].setText(DbUtil.formatAmount(r, decimals1));
            }
        }
    }

}

/*
 * Holds per-table settings for the d_bom family of tables and recomputes derived numbers on an
 * open form. Each lookup is keyed by table name: column specs, preset rows, index arrays, lookup
 * columns, titles, frozen columns and calculation rules. An unknown name gets null or an empty
 * Vector, and getBufferIndexes returns a one-element array for any name. colorRow styles one table
 * item from a metadata row. recalculate first applies the detail rules to every row of detail Text
 * widgets, then optionally writes a grand total into the header, then applies the header rules,
 * tax included, writing formatted results back into the widgets.
 */
package app.bom;

import java.util.Vector;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class BomUtil {
    /**
     * Fixed year used to build the product table name, so every product lookup spec below points
     * at "d_prd_2017"; changing this value switches all of them at once.
     */
    private static String yearSuffix = "2017";

    /**
     * Returns one encoded spec string per column of the named table. The text before "%" is the
     * label, and the segments delimited by "(...)", "#", "*" and "$" are left for the caller to
     * interpret.
     */
    public static String[] getColumnNames(String tableName) {
        String prdTable = "d_prd_" + yearSuffix;

        if (tableName.equals("d_bom")) {
            return new String[] {
                    "母件料號%(x)(u)(r)(m)#prd_id#*" + prdTable + ",prd_id,prd_cname,產品名稱*",
                    "註記%(r)|訂單,生管|"
            };
        }
        if (tableName.equals("d_bom_detl")) {
            return new String[] {
                    "母件料號%(x)(u)(r)(m)",
                    "序號%(x)",
                    "子件料號%(u)(r)(m)#prd_id#*" + prdTable + ",prd_id,prd_cname,子件名稱*$" + prdTable + ",prd_id,unit,3$",
                    "單位%(u)(x)",
                    "標準使用量%(d)",
                    "標準耗用量%(d)"
            };
        }
        if (tableName.equals("d_bom_pack")) {
            return new String[] {
                    "台包裝代碼%(x)(u)(r)(m)#pack_id#",
                    "註記%"
            };
        }
        if (tableName.equals("d_bom_pack_detl")) {
            return new String[] {
                    "台包裝代碼%(x)(u)(r)(m)",
                    "序號%(x)",
                    "子件料號%(u)(r)(m)#prd_id#*" + prdTable + ",prd_id,prd_cname,子件名稱*",
                    "標準使用量%(d)",
                    "標準耗用量%(d)",
                    "產品描述1%",
                    "\t產品描述2%"
            };
        }
        // Any other table name yields null rather than an empty array, so callers must check
        // before iterating.
        return null;
    }

    /**
     * Builds preset rows as three-element String arrays whose first entry is the row index as text
     * and whose second is "true". Tables other than d_bom and d_bom_pack get an empty Vector,
     * never null.
     */
    public static Vector getDefaultRows(String tableName) {
        Vector result = new Vector();
        if (tableName.equals("d_bom")) {
            result.addElement(new String[] {"0", "true", ""});
            result.addElement(new String[] {"1", "true", "訂單"});
        }
        if (tableName.equals("d_bom_pack")) {
            result.addElement(new String[] {"0", "true", ""});
        }
        return result;
    }

    /**
     * Styles one table item from the metadata row at index row, which must hold at least 13
     * entries because indexes 0, 3 and 9 to 12 are read. Four new Color objects are allocated on
     * every call.
     */
    public static void colorRow(Vector headerRows, TableItem item, int row) {
        Color okColor = new Color(Display.getDefault(), new RGB(0, 255, 128));
        Color errColor = new Color(Display.getDefault(), new RGB(255, 0, 0));
        Color headColor = new Color(Display.getDefault(), new RGB(128, 0, 64));
        Color keyColor = new Color(Display.getDefault(), new RGB(0, 0, 255));

        String eKey = ((String[]) headerRows.get(row))[0];
        String eType = ((String[]) headerRows.get(row))[3];
        String eFlag = ((String[]) headerRows.get(row))[9];
        // The comparison ignores case, so both "Y" and "y" turn column 1 red.
        boolean e2 = ((String[]) headerRows.get(row))[10].toLowerCase().equals("y");
        String eF1 = ((String[]) headerRows.get(row))[11];
        String eF2 = ((String[]) headerRows.get(row))[12];

        item.setForeground(0, keyColor);
        item.setBackground(1, okColor);
        item.setForeground(3, headColor);
        // This is a substring match, so types such as "bigint" or "numeric" also turn column 2
        // red.
        if (eType.contains("int") || eType.contains("num")) {
            item.setForeground(2, errColor);
        }
        if (e2) {
            item.setForeground(1, errColor);
        }

        // The marker in column 0 follows a fixed precedence: flag "x" first, then a non-empty key,
        // then entry 11, then entry 12. When all of them are empty, column 0's text is left as it
        // was.
        if (eFlag.equals("x")) {
            item.setText(0, "★");
        } else if (eKey.length() > 0) {
            item.setText(0, "⊙");
        } else if (eF1.length() > 0) {
            item.setText(0, "∥");
        } else if (eF2.length() > 0) {
            item.setText(0, "⊕");
        }
    }

    /**
     * new int[1] is the array {0}. Unknown tables get null here, unlike getBufferIndexes.
     */
    public static int[] getTrackedIndexes(String tableName) {
        if (tableName.equals("d_bom")) {
            return new int[1];
        }
        if (tableName.equals("d_bom_pack")) {
            return new int[1];
        }
        return null;
    }

    public static int[] getBufferIndexes(String tableName) {
        if (tableName.equals("d_bom")) {
            return new int[1];
        }
        if (tableName.equals("d_bom_pack")) {
            return new int[1];
        }
        // The fallback equals the two named cases, so every table name yields {0}.
        return new int[1];
    }

    public static Vector getLookupColumns(String tableName) {
        Vector result = new Vector();
        // startsWith matches d_bom, d_bom_detl, d_bom_pack and d_bom_pack_detl alike. Each gets
        // one prd_id entry whose second and third values both come from the configured product id.
        if (tableName.startsWith("d_bom")) {
            result.addElement(new String[] {"prd_id",
                    DatabaseManager.configHolder.getProductId(), DatabaseManager.configHolder.getProductId()});
        }
        return result;
    }

    public static Vector getTableTitles(String tableName) {
        Vector rTitles = new Vector();
        // Only d_bom gets titles; every other table gets an empty Vector.
        if (tableName.equals("d_bom")) {
            rTitles.addElement("產品編號");
            rTitles.addElement("複製BOM表");
        }
        return rTitles;
    }

    public static Vector getFrozenColumns(String tableName) {
        Vector rFrozens = new Vector();
        // None of the d_bom table names match this key, so for them the result is empty.
        if (tableName.equals("d_xxxxxxx")) {
            rFrozens.addElement(new int[] {4});
        }
        return rFrozens;
    }

    // Each rule is {target column, source column, operator, operand column(s) separated by "|"}
    private static Vector getCalcRules(String tableName) {
        Vector result = new Vector();
        // Worked example: the detail rule {"6","3","*","5"} sets column 6 to column 3 times column
        // 5. The header rule {"9","5","-","6|7|8"} sets row 9 to row 5 minus the sum of rows 6, 7
        // and 8. The d_bom names match neither branch and get no rules.
        if (tableName.equals("d_xxxxxx_detl")) {
            result.addElement(new String[] {"6", "3", "*", "5"});
        } else if (tableName.equals("d_xxxxxx")) {
            result.addElement(new String[] {"9", "5", "-", "6|7|8"});
        }
        return result;
    }

    /**
     * Maps a detail column index to a metadata row and reads that row's decimal places from entry
     * 5. It counts the rows before row whose entry 13 is non-empty and reads row row + seqIndex -
     * count. For example, row 6 with a "seq" index of 2 and one such earlier row reads row 7. A
     * negative index yields 0, and a non-integer entry 5 throws NumberFormatException.
     */
    private static int getSeqDecimalPlaces(Vector rows, int row) {
        int seqIndex = SalesRecordStore.indexOfColumn(rows, "seq");
        int count = 0;
        for (int r = 0; r < row; r++) {
            String[] cols = (String[]) rows.get(r);
            String pricePart = cols[13];
            if (pricePart.length() > 0) {
                count++;
            }
        }

        int idx = row + seqIndex - count;
        int result = 0;

        return result = idx < 0 ? 0 : Integer.valueOf(((String[]) rows.get(idx))[5]);
    }

    /**
     * Reads entry 5 of the metadata row directly as the decimal places, without the offset that
     * getSeqDecimalPlaces applies.
     */
    private static int getDecimalPlaces(Vector rows, int row) {
        return Integer.valueOf(((String[]) rows.get(row))[5]);
    }

    /**
     * Recomputes derived fields in place. Header rules run in list order after the detail pass and
     * the total, so they see values already written. Header values are always read from and
     * written to column 2 of headerTexts.
     */
    public static void recalculate(String formName, String detailName, Vector headerColumns, Vector detailColumns,
                                   Text[][] headerTexts, Text[][] detailTexts) {
        // Nothing is recalculated unless both grids exist.
        if (headerTexts == null || detailTexts == null) {
            return;
        }

        Vector detailRules = getCalcRules(detailName);
        String detailKey = detailName;
        // {-1, -1} disables the grand total. Only the named detail table sums column 6 into header
        // row 2.
        int[] totalIdx = {-1, -1};
        if (detailKey.equals("d_xxxxxxxx_detl")) {
            totalIdx = new int[] {6, 2};
        }
        int[] totalIdxRef = totalIdx;
        String pairKey = detailName;
        // The pair check stays disabled unless detailName equals this key.
        int[] pairIdx = {-1, -1};
        if (pairKey.equals("d_xxxxxxxx")) {
            pairIdx = new int[] {6, 7};
        }
        int[] pairIdxRef = pairIdx;
        double grandTotal = 0.0D;

        for (int i = 0; i < detailRules.size(); i++) {
            String[] rule = (String[]) detailRules.get(i);
            int targetCol = Integer.valueOf(rule[0]);
            int srcCol1 = Integer.valueOf(rule[1]);
            String op = rule[2];
            int srcCol2 = Integer.valueOf(rule[3]);

            // Decimal places are looked up once per rule and reused for every row.
            int targetDec = getSeqDecimalPlaces(detailColumns, targetCol);
            int dec1 = getSeqDecimalPlaces(detailColumns, srcCol1);
            int dec2 = getSeqDecimalPlaces(detailColumns, srcCol2);

            for (int rowIdx = 0; rowIdx < detailTexts.length; rowIdx++) {
                if ((pairIdxRef[0] >= 0) && (pairIdxRef[1] >= 0)) {
                    double val1 = 0.0D;
                    double val2 = 0.0D;
                    String text1 = detailTexts[rowIdx][pairIdxRef[0]].getText();
                    String text2 = detailTexts[rowIdx][pairIdxRef[1]].getText();
                    if (text1.length() > 0) {
                        val1 = DbUtil.roundTo(Double.valueOf(text1).doubleValue(), dec1);
                    }
                    if (text2.length() > 0) {
                        val2 = DbUtil.roundTo(Double.valueOf(text2).doubleValue(), dec2);
                    }

                    // When the first pair field is empty or zero and the second is positive, the
                    // first is rewritten as "0.0", so an empty field becomes an explicit zero.
                    if ((val1 == 0.0D) && (val2 > 0.0D)) {
                        detailTexts[rowIdx][pairIdxRef[0]].setText(String.valueOf(val1));
                    }
                }

                double amount = 0.0D;
                double op1 = 0.0D;
                double op2 = 0.0D;
                String tx1 = detailTexts[rowIdx][srcCol1].getText();
                String tx2 = detailTexts[rowIdx][srcCol2].getText();
                // Empty text counts as 0. Text that is not a number throws NumberFormatException
                // out of recalculate, and rows processed earlier keep their new values.
                if (tx1.length() > 0) {
                    op1 = DbUtil.roundTo(Double.valueOf(tx1).doubleValue(), dec1);
                }
                if (tx2.length() > 0) {
                    op2 = DbUtil.roundTo(Double.valueOf(tx2).doubleValue(), dec2);
                }

                // An operator other than + - * / leaves amount at 0, and that 0 is still written
                // to the target column.
                if (op.equals("+")) {
                    amount = DbUtil.addPrecise(op1, op2, targetDec);
                } else if (op.equals("-")) {
                    amount = DbUtil.subtractPrecise(op1, op2, targetDec);
                } else if (op.equals("*")) {
                    amount = DbUtil.multiplyPrecise(op1, op2, targetDec);
                } else if (op.equals("/")) {
                    amount = DbUtil.dividePrecise(op1, op2, targetDec);
                }

                detailTexts[rowIdx][targetCol]
                        .setText(DbUtil.formatAmount(Double.valueOf(amount), targetDec) + "");

                // Each row's total-column value is rounded to whole units before it is added.
                if (totalIdxRef[0] > 0) {
                    String val3 = detailTexts[rowIdx][totalIdxRef[0]].getText();
                    if (val3.length() > 0) {
                        grandTotal = DbUtil.addPrecise(grandTotal, DbUtil.roundTo(Double.valueOf(val3).doubleValue(), 0),
                                0);
                    }
                }
            }
        }

        // The test is > 0, so index 0 disables the header write just as -1 does.
        if (totalIdxRef[1] > 0) {
            headerTexts[totalIdxRef[1]][2].setText(DbUtil.formatAmount(Double.valueOf(grandTotal), 0) + "");
        }

        // Header rules run after the detail pass, so they read the freshly written total.
        double taxRate = DatabaseManager.config.getTaxRate();
        Vector mainRules = getCalcRules(formName);
        for (int k = 0; k < mainRules.size(); k++) {
            String[] rule = (String[]) mainRules.get(k);

            // The suffix after "tax_fg" names the row of the flag field; for example, "tax_fg4"
            // reads headerTexts[4][2].
            if (rule[3].startsWith("tax_fg")) {
                String flag = headerTexts[Integer.valueOf(rule[3].replace("tax_fg", "")).intValue()][2].getText();
                int targetRow = Integer.valueOf(rule[0]);
                int srcRow = Integer.valueOf(rule[1]);
                double base = 0.0D;
                double result = 0.0D;

                int targetDec = getDecimalPlaces(headerColumns, targetRow);
                int srcDec = getDecimalPlaces(headerColumns, srcRow);

                String txt = headerTexts[srcRow][2].getText();
                if (txt.length() > 0) {
                    base = DbUtil.roundTo(Double.valueOf(txt).doubleValue(), srcDec);
                }

                // Only the flag text "未稅" produces tax; any other text writes 0. Math.round drops
                // all decimals before formatting, so a base of 1234.5 at rate 0.05 gives about
                // 61.73, which is stored as 62 and then formatted with targetDec places.
                if (flag.equals("未稅")) {
                    result = Math.round(DbUtil.multiplyPrecise(base, taxRate, targetDec));
                }
                headerTexts[targetRow][2].setText(DbUtil.formatAmount(Double.valueOf(result), targetDec));
            } else {
                int targetRow = Integer.valueOf(rule[0]);
                int srcRow = Integer.valueOf(rule[1]);
                String op = rule[2];

                double resultTotal = 0.0D;
                double op10 = 0.0D;
                double op20 = 0.0D;
                int targetDec = getDecimalPlaces(headerColumns, targetRow);
                int srcDec = getDecimalPlaces(headerColumns, srcRow);

                String sText = headerTexts[srcRow][2].getText();
                if (sText.length() > 0) {
                    op10 = DbUtil.roundTo(Double.valueOf(sText).doubleValue(), srcDec);
                }

                Vector sumRows = new Vector();
                if (rule[3].contains("|")) {
                    // "|" is swapped for "@" before splitting because split takes a regular
                    // expression, and in a regular expression "|" means alternation. "6|7|8"
                    // becomes {6, 7, 8}.
                    String[] parts = rule[3].replace("|", "@").split("@");
                    int[] colIdx = new int[parts.length];
                    for (int p0 = 0; p0 < colIdx.length; p0++) {
                        colIdx[p0] = Integer.valueOf(parts[p0]).intValue();
                    }
                    sumRows.addElement(colIdx);
                } else {
                    sumRows.addElement(new int[] {Integer.valueOf(rule[3]).intValue()});
                }

                if (sumRows.size() > 0) {
                    for (int s = 0; s < ((int[]) sumRows.get(0)).length; s++) {
                        String sAddr = headerTexts[((int[]) sumRows.get(0))[s]][2].getText();
                        int dec = getDecimalPlaces(headerColumns, ((int[]) sumRows.get(0))[s]);
                        if (sAddr.length() > 0) {
                            // Each operand row is rounded to its own decimal places, and the rows
                            // are summed with plain double addition before the operator is applied
                            // once.
                            op20 += DbUtil.roundTo(Double.valueOf(sAddr).doubleValue(), dec);
                        }
                    }
                }

                if (op.equals("+")) {
                    resultTotal = DbUtil.addPrecise(op10, op20, targetDec);
                } else if (op.equals("-")) {
                    resultTotal = DbUtil.subtractPrecise(op10, op20, targetDec);
                } else if (op.equals("*")) {
                    resultTotal = DbUtil.multiplyPrecise(op10, op20, targetDec);
                } else if (op.equals("/")) {
                    resultTotal = DbUtil.dividePrecise(op10, op20, targetDec);
                }
                headerTexts[targetRow][2].setText(DbUtil.formatAmount(Double.valueOf(resultTotal), targetDec));
            }
        }
    }
}

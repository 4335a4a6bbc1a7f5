/*
 * Supplies table settings keyed by a table-name prefix: column definitions, default rows, row
 * spans, hidden columns, key columns, header labels and talk rows. It also colors table rows and
 * recalculates fields. Most lookups act only for prefixes starting with "d_prd_cust_package" and
 * otherwise give an empty Vector, null or a default array. recalculate applies arithmetic rules
 * between rows of a Text grid, taking each row's scale from column 5 of the matching rows entry.
 */
package app.db.form;

import java.util.Vector;

import app.common.DatabaseManager;
import app.editor.DbUtil;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class PriceTables {
  /**
   * Year suffix for the product table named in the column definitions; tableName below becomes
   * "d_prd_2017".
   */
  private static String year = "2017";

  /**
   * Returns the column definition strings for a matching prefix and null for any other, so callers
   * must check for null. Each entry holds a label before "%" and option markers after it.
   */
  public static String[] columnNames(String prefix) {
    String tableName = "d_prd_" + year;

    if (prefix.startsWith("d_prd_cust_package")) {
      return new String[] { 
          "客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,"+ "客戶簡稱*",
          "客戶產品編號%(x)(u)(r)(m)#prd_cust_id#",
          "產品編號%(x)(u)(r)#prd_id#*"+ tableName + ",prd_id,prd_cname,"+"產品名稱*", 
          "菲包裝代碼%(r)", "台包裝代碼%(r)", "P1%(i)",
          "P2%(i)", "P3%(i)", "P4%(i)", "P2指標包材料號%", "P2_BOX%", 
          "KG1%(d)", "KG2%(d)", "KG3%(d)", "KG4%(d)", 
          "L1%(i)", "L2%(i)", "L3%(i)", "L4%(i)",
          "條碼1%", "條碼2%", "條碼3%", "條碼4%", "L1-1_CUS_PN%", "L1-2_CUS_PN%",
          "L1-3_CUS_PN%", "L1-4_CUS_PN%", "L1R%", "L2-1_CUS_PN%","L2-2_CUS_PN%", 
          "L2-3_CUS_PN%", "L2-4_CUS_PN%", "L2R%", "L3-1_CUS_PN%","L3-2_CUS_PN%", 
          "L3-3_CUS_PN%", "L3-4_CUS_PN%", "L3R%", "L4-1_CUS_PN%","L4-2_CUS_PN%", 
          "L4-3_CUS_PN%", "L4-4_CUS_PN%", "L4R%", "TYPE%", "STOCK NO%(i)", "LOT_Q%(d)"
      };
    } 
    return null;
  }

  /**
   * Returns default rows of three strings each for the matching prefix, and an empty Vector
   * otherwise.
   */
  public static Vector defaultRows(String prefix) {
    Vector rows = new Vector();

    if (prefix.startsWith("d_prd_cust_package")) {
      rows.addElement(new String[] { "0", "true", "" });
      rows.addElement(new String[] { "1", "true", "" });
      rows.addElement(new String[] { "2", "xtrue", "" });
      rows.addElement(new String[] { "3", "false", "" });
    } 
    return rows;
  }

  /**
   * Colors one table item from the settings in rows[rowIndex]. That entry needs at least 13
   * strings, since indexes 0, 3 and 9 to 12 are read.
   */
  public static void colorRow(Vector rows, TableItem item, int rowIndex) {
    Color colorPk  = new Color(Display.getDefault(), new RGB(0, 255, 128));
    Color colorNN  = new Color(Display.getDefault(), new RGB(255, 0, 0));
    Color colorFg  = new Color(Display.getDefault(), new RGB(128, 0, 64));
    Color colorMd  = new Color(Display.getDefault(), new RGB(0, 0, 255));
    String pk     = ((String[]) rows.get(rowIndex))[0];
    String fg     = ((String[]) rows.get(rowIndex))[3];
    String len    = ((String[]) rows.get(rowIndex))[9];
    // The not-null flag is set only for "y" or "Y".
    boolean nn    = ((String[]) rows.get(rowIndex))[10].toLowerCase().equals("y") ? true : false;
    String foreg  = ((String[]) rows.get(rowIndex))[11];
    String master = ((String[]) rows.get(rowIndex))[12];

    item.setForeground(0, colorMd);
    item.setBackground(1, colorPk);
    item.setForeground(3, colorFg);

    // Column 2 turns red when index 3 contains "int" or "num", for example "numeric" or "bigint".
    if (fg.contains("int") || fg.contains("num")) {
      item.setForeground(2, colorNN);
    } 
    if (nn) {
      item.setForeground(1, colorNN);
    } 
    // Only one marker goes into column 0, chosen in this order: len equal to "x", then pk, then
    // foreg, then master. With none set, the text is left as it is.
    if (len.equals("x")) {
      item.setText(0, "★");
    } else if (pk.length() > 0) {
      item.setText(0, "⊙");
    } else if (foreg.length() > 0) {
      item.setText(0, "∥");
    } else if (master.length() > 0) {
      item.setText(0, "⊕");
    } 
  }

  /**
   * Returns {0, 1, 2} for the matching prefix and null otherwise.
   */
  public static int[] rowSpans(String prefix) {
    int[] rowRs = null;

    if (prefix.startsWith("d_prd_cust_package")) {
      rowRs = new int[3];
      rowRs[1] = 1; rowRs[2] = 2;
    } 
    return rowRs;
  }

  /**
   * Never null: {0} by default and {0, 1} for the matching prefix.
   */
  public static int[] hiddenColumns(String prefix) {
    int[] col = new int[1];

    if (prefix.startsWith("d_prd_cust_package")) {
      col = new int[2];
      col[1] = 1;
    } 
    return col;
  }

  /**
   * For the matching prefix, gives one entry: the column name followed by the configured customer
   * id twice.
   */
  public static Vector keyColumns(String prefix) {
    Vector keys = new Vector();

    if (prefix.startsWith("d_prd_cust_package")) {
      keys.addElement(new String[] { "cust_id", DatabaseManager.configHolder.getCustomerId(), 
          DatabaseManager.configHolder.getCustomerId() });
    } 
    return keys;
  }

  public static Vector headerLabels(String prefix) {
    Vector tags = new Vector();

    if (prefix.startsWith("d_prd_cust_package")) {
      tags.addElement("客戶編號");
      tags.addElement("產品編號");
      tags.addElement("客戶產品編號");
      tags.addElement("編號複製");
    } 
    return tags;
  }

  /**
   * Unlike the other lookups, this needs an exact match of "d_xxxtalk", which gives one int[] {5}.
   */
  public static Vector talkRows(String prefix) {
    Vector rows = new Vector();

    if (prefix.equals("d_xxxtalk")) {
      rows.addElement(new int[] { 5 });
    } 
    return rows;
  }

  /**
   * Reads column 5 of row r as an int; non-numeric text throws NumberFormatException.
   */
  private static int readIntColumn(Vector rows, int r) {
    return Integer.valueOf(((String[]) rows.get(r))[5]).intValue();
  }

  /**
   * Each rule is {target row, base row, operator, operand rows}, and values are read from column 2
   * of fields. An ordinary rule sets the target to the base row's value combined by the operator
   * with the sum of the operand rows, at the target row's scale. A "tax_fg" rule sets the target
   * from the base value and the tax rate.
   */
  public static void recalculate(String prefix, Vector rows, Text[][] fields) {
    if (fields == null) {
      return;
    }
    Vector rules = new Vector();
    // Read before any rule is checked, so fields needs at least 8 rows of at least 3 columns even
    // when no rule applies.
    String flag = fields[7][2].getText();

    double tax = DatabaseManager.config.getTaxRate();
    String prefixKey = prefix;

    // Rules are added only for this exact prefix; for any other prefix the loop below does
    // nothing. This rule gives row 6 the value of row 4 combined with row 5 by "-".
    if (prefixKey.equals("xxxxxxx")) {
      rules.addElement(new String[] { "6", "4", "-", "5" });
    }

    for (int i = 0; i < rules.size(); i++) {
      String[] rule = (String[]) rules.get(i);

      if (!rule[3].equals("tax_fg")) {
        int targetRow = Integer.valueOf(rule[0]).intValue();
        int baseRow = Integer.valueOf(rule[1]).intValue();
        String op = rule[2];
        double value = 0.0D;
        double baseDec = 0.0D;
        double extraDec = 0.0D;
        // Scales come from column 5 of rows: the target row's scale is used for the result and the
        // base row's for rounding its input.
        int baseScale = readIntColumn(rows, targetRow);
        int extraScale = readIntColumn(rows, baseRow);
        String ta = fields[baseRow][2].getText();

        // An empty base field counts as 0; non-numeric text throws.
        if (ta.length() > 0) {
          extraDec = DbUtil.roundTo(Double.valueOf(ta).doubleValue(), extraScale);
        }

        String regex = "";
        int[] rs;
        
        // operand rows are separated by "|"
        if (rule[3].contains("|")) {
          regex = rule[3].replace("|", "@");
          rs = new int[regex.split("@").length];

          for (int j = 0; j < regex.split("@").length; j++) {
            rs[j] = Integer.valueOf(regex.split("@")[j]).intValue();
          }
        } else {
          rs = new int[] { Integer.valueOf(rule[3]).intValue() };
        }

        // Operand values are each rounded to their own row's scale and summed, and empty fields
        // add nothing. For "4|5", rows 4 and 5 both count.
        for (int k = 0; k < rs.length; k++) {
          String temp = fields[rs[k]][2].getText();
          int sc = readIntColumn(rows, rs[k]);

          if (temp.length() > 0) {
            baseDec += DbUtil.roundTo(Double.valueOf(temp).doubleValue(), sc);
          } 
        } 

        // An operator other than + - * / leaves value at 0, so the target is set to zero.
        if (op.equals("+")) {
          value = DbUtil.addPrecise(extraDec, baseDec, baseScale);
        } else if (op.equals("-")) {
          value = DbUtil.subtractPrecise(extraDec, baseDec, baseScale);
        } else if (op.equals("*")) {
          value = DbUtil.multiplyPrecise(extraDec, baseDec, baseScale);
        } else if (op.equals("/")) {
          value = DbUtil.dividePrecise(extraDec, baseDec, baseScale);
        } 
        fields[targetRow][2].setText(DbUtil.formatAmount(Double.valueOf(value), baseScale));
      } else {
        // Tax rule: the target gets the base value multiplied by the configured rate only when the
        // flag field at row 7, column 2 equals the literal below; otherwise it is set to 0.
        int targetRow = Integer.valueOf(rule[0]).intValue();
        int baseRow = Integer.valueOf(rule[1]).intValue();
        double value = 0.0D;
        double taxValue = 0.0D;
        int scale = readIntColumn(rows, targetRow);
        int baseScale = readIntColumn(rows, baseRow);
        String ta = fields[baseRow][2].getText();
        if (ta.length() > 0) {
          value = DbUtil.roundTo(Double.valueOf(ta).doubleValue(), baseScale);
        }

        if (flag.equals("未稅")) {
          // Math.round drops any fraction before formatting, so the tax is a whole number even
          // when the scale allows decimals.
          taxValue = Math.round(DbUtil.multiplyPrecise(value, tax, scale));
        } 
        fields[targetRow][2].setText(DbUtil.formatAmount(Double.valueOf(taxValue), scale));
      } 
    } 
  }
}

package app.grid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows the latest sales or purchase records of a customer or supplier in a virtual table.
 */
public final class ReportTable {
    /** SWT Display used for resolving colors. */
    private static Display display;

    /** The SWT Table widget that is populated by fillTable(). */
    static Table table = null;

    /** Number of rows determined during population. */
    static int pageSize = 5;

    /** The most recent rows vector produced by queryRows(). */
    static Vector rows;

    /**
     * Loads rows from the database and populates the UI table.
     *
     * @param connection Live JDBC connection.
     * @param tableName Name selecting the customer or supplier view.
     * @param vParams Parameter vector; index 0 is typically the lookup key.
     * @param infoGroup UI group to host the table.
     */
    public static void load(Connection connection, String tableName, Vector vParams, Group infoGroup) {
        // rows starts empty, so a name matching neither view leaves it empty and builds no table.
        rows = new Vector();
        // Both checks are independent and compare case-sensitively with the lowercase view names.
        if (tableName.equals("d_custx")) { 
			// 0: 公司代碼 1: 銷售日期 2: 總金額
			String headers[] = { "公司代碼", "銷售日期", "總金額" };
			rows = queryRows(connection, tableName, vParams, infoGroup);
			buildTable(tableName, infoGroup, headers);
		}
        
        if (tableName.equals("d_supplyx")) {
			// 0: 公司代碼 1: 進貨日期   2: 總金額 
			String headers[] = { "公司代碼", "進貨日期", "總金額" };
			rows = queryRows(connection, tableName, vParams, infoGroup);
			buildTable(tableName, infoGroup, headers);
        }     
        
    }

    /**
     * Builds the table and its columns inside the given group.
     *
     * @param tableName Current view name.
     * @param infoGroup Parent group.
     * @param headers Column header labels array.
     */
    private static void buildTable(String tableName, Group infoGroup, String[] headers) {
        infoGroup.setVisible(true);
        display = Display.getDefault();
        table = new Table(infoGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
        GridData tableGridData = new GridData(GridData.FILL_BOTH);
        table.setLayoutData(tableGridData);
        // This second layout data replaces the first.
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        table.setFont(DatabaseManager.fontRegistry.getFont(11));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn[] tableColumn = new TableColumn[3];
        for (int i = 0; i < 3; i++) {
            if (tableName.startsWith("d_cust")) {
                  // The date and company columns are left-aligned and the amount column
                  // right-aligned.
                  tableColumn[i] = new TableColumn(table, (i<=1)?SWT.LEFT:SWT.RIGHT);           
               } else if(tableName.startsWith("d_supply")) {
                  tableColumn[i] = new TableColumn(table, (i<=1)?SWT.LEFT:SWT.RIGHT);
            }
            tableColumn[i].setResizable(true);
            tableColumn[i].setText(headers[i]);
            // each column takes a third of the group width
            tableColumn[i].setWidth( infoGroup.getBounds().width/3 );
        }
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // The table is virtual. SetData items are filled by LazyItemPopulator, and row heights are
        // grown by RowHeightMeasurer.
        table.addListener(SWT.SetData, new LazyItemPopulator());
        table.addListener(SWT.MeasureItem, new RowHeightMeasurer());
        // pageSize equals the row count, so one SetData request covers the whole table.
        pageSize = rows.size();
        table.setItemCount(rows.size());
        fillTable(rows);
    }

    /**
     * Executes a parameterized query and returns rows formatted for the custom grid.
     *
     * @param connection Live JDBC connection.
     * @param queryPrefix Name selecting which query to run.
     * @param vParams Parameters; index 0 is typically the lookup key.
     * @param rs Group whose title is set to the lookup key.
     * @return Vector<String[]> suitable for fillTable.
     */
    public static Vector queryRows(Connection connection, String queryPrefix, Vector vParams, Group rs) {
        Vector result_cell = new Vector();
        PreparedStatement stmt = null;
        int intReAction, detailCounter = 0;
        try {
            // Here the names are matched with a capital X, case-sensitively.
            if (queryPrefix.equals("d_custX")) {
            	    String mask = "";
            		if(vParams.size()>0)
                        mask = (String) vParams.get(0);
                rs.setText(mask);
                // With no lookup key, nine blank four-cell rows are returned and no query runs.
                if(mask.length()==0){
                	for (detailCounter = result_cell.size(); detailCounter <= 8; detailCounter++) {
                		result_cell.addElement(new String[] { "", "","",""});                     
                	}
                	return result_cell;
                }
                // At most 8 non-voided records are returned, newest first, for the given key.
                stmt = connection.prepareStatement("SELECT * FROM d_prd_out where cust_id=? and length(void_time)=0 order by date desc limit 8");
                stmt.setString(1, mask);
                int totalAmount=0;
                ResultSet rs_mfr_prd_main = stmt.executeQuery();
                while (rs_mfr_prd_main.next()) {
                	String custid=rs_mfr_prd_main.getString("station_id");
                	String date=rs_mfr_prd_main.getString("date");
                	intReAction=rs_mfr_prd_main.getInt("real");
                	totalAmount+=intReAction;                  	
                	result_cell.addElement(new String[] { custid, date ,String.valueOf(intReAction)});
                }
                rs_mfr_prd_main.close();
                // The total row follows the records. With 3 records, the total makes 4 rows and 5
                // blank rows pad it to 9. With 8 records, the total makes 9 rows and nothing is
                // padded.
                result_cell.addElement(new String[] { "合計", "", String.valueOf(totalAmount) });
                // pad with blank rows up to nine entries
                for (detailCounter = result_cell.size(); detailCounter <= 8; detailCounter++) {
            		result_cell.addElement(new String[] { "", "","" });                 
                    
                }
                return result_cell;
            }
            
            // Unlike the customer branch, an empty key here returns an empty vector with no
            // padding.
            if (queryPrefix.startsWith("d_supplyX")) {
            	    String mask = "";
            		if(vParams.size()>0)
                        mask = (String) vParams.get(0);
                rs.setText(mask);   
                if(mask.length()==0){
                	return result_cell;
                }
                stmt = connection.prepareStatement("SELECT * FROM d_prd_in where supply_id=? and length(void_time)=0 order by date desc limit 8");
                stmt.setString(1, mask);
                int totalAmount=0;
                ResultSet rs_mfr_prd_main = stmt.executeQuery();
                
                while (rs_mfr_prd_main.next()) {
            		String supplyid=rs_mfr_prd_main.getString("station_id");
            		String date=rs_mfr_prd_main.getString("date");
                	intReAction=rs_mfr_prd_main.getInt("real");
                	totalAmount+=intReAction;
                	result_cell.addElement(new String[] { supplyid, date ,String.valueOf(intReAction)}); 
                }
                
                rs_mfr_prd_main.close();
                result_cell.addElement(new String[] { "合計", "", String.valueOf(totalAmount) }); 
                // pad with blank rows up to nine entries
                for (detailCounter = result_cell.size(); detailCounter <= 8; detailCounter++) {
            		result_cell.addElement(new String[] { "", "", "" });               
                }
                return result_cell;                
            }
        } catch (Exception ex) {
            // Any failure is printed, and whatever rows were collected so far are returned.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return result_cell;
    }

    /**
     * Auto-packs all columns in the provided table.
     *
     * @param table Table whose columns should be sized to content.
     */
    private static void packColumns(Table table) {
        for (TableColumn tc : table.getColumns()) {
            tc.pack();
        }
    }

    /**
     * Clears and refills the table with provided rows, highlighting 合計 rows.
     *
     * @param rows Row data to render.
     */
    public static void fillTable(Vector rows) {
        if (table != null) {
            // Items created here are added after removeAll, so the item count ends equal to
            // rows.size(). Redraw stays off while they are added.
            table.removeAll();
            table.setRedraw(false);
            for (int i = 0; i < rows.size(); i++) {
                TableItem tableItem = new TableItem(table, SWT.NONE);
                tableItem.setText((String[]) rows.get(i));
                // A row is drawn red only when its first cell is exactly "合計", the total row added
                // by queryRows.
                if (tableItem.getText(0).equals("合計")) {
                    tableItem.setForeground(new Color(display, new RGB(255, 0, 0)));
                }
            }
            table.setRedraw(true);
            packColumns(table);
        }
    }
}

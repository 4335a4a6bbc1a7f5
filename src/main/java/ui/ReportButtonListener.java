/*
 * Runs the action bound to a report button. Four action strings are handled here. Each of them
 * clears the queryState rows, prompts for parameters with ConditionInputDialog, checks the
 * returned rows, writes a PDF under the configured report directory through a ReportPrinter
 * method, and then opens the file or shows an error box when no file exists. Any other action
 * string goes to ReportDispatcher.printReport. When the rows are not ready or a check fails, the
 * handler returns without any message.
 */
package ui;

import java.io.File;
import java.util.Vector;

import app.editor.DbUtil;
import app.menu.ConditionInputDialog;
import app.common.DatabaseManager;
import app.common.ReportDispatcher;
import app.common.ReportWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ReportButtonListener extends SelectionAdapter {
    private DataEntryWindow form;
    /**
     * action is matched by exact string equality, so a label that matches none of the branches
     * falls through to the dispatcher.
     */
    private final String action;

    ReportButtonListener(DataEntryWindow form, String action) {
        super();
        this.form = form;
        this.action = action;
    }

    public final void widgetSelected(SelectionEvent e) {
        if (this.action.equals("\u5217\u5370\u5206\u55ae\u901a\u77e5_T-045")) {
            // Rows are cleared before the prompt starts, and isRowsReady is tested afterwards
            // before any row is read.
            DatabaseManager.queryState.clearRows();
            Vector v = new Vector();
            // A single-entry condition list is passed, so exactly one returned row is expected.
            v.addElement(new String[] {"\u88fd\u4ee4\u751f\u7ba1\u901a\u77e5\u55ae\u865f", "10", "upper", "d_mc_notice", "A-"});
            new Thread(new ConditionInputDialog(this.form.mainShell, "", v, "")).start();
            if (DatabaseManager.queryState.isRowsReady()) {
                Vector w = DatabaseManager.queryState.getRows();
                String doc_id = "";
                // Any row count other than one leaves doc_id empty, and nothing is printed.
                if (w.size()==1) {
                    doc_id = (String) w.get(0);
                }
                // Only ids starting with A or D are printed. For example, A-1024 passes while B-1
                // is ignored without a message.
                if ((doc_id.length()>0) && (doc_id.startsWith("A") || doc_id.startsWith("D"))) {
                    String prnPath = DatabaseManager.config.getReportDir()+"K00.pdf";
                    if (prnPath.length()>0) {
                        ReportPrinter.printPurchaseOrder(prnPath, doc_id);
                        // Whether the file exists after printing decides between opening it and
                        // showing the error box.
                        if (new File(prnPath).getAbsoluteFile().exists()) {
                            ReportWriter.openFile(prnPath);
                        } else {
                            MessageBox box = new MessageBox(this.form.mainShell, SWT.ICON_ERROR | SWT.OK);
                            box.setText("\u63d0\u793a\u8a0a\u606f");
                            box.setMessage("\u7121\u6cd5\u7522\u751f\u5831\u8868\n\n\u67e5\u7121\u8cc7\u6599");
                            box.open();
                        }
                    }
                }
            }
        } else if (this.action.equals("\u5217\u5370\u88fd\u4ee4\u901a\u77e5_T-207")) {
            DatabaseManager.queryState.clearRows();
            Vector v = new Vector();
            v.addElement(new String[] {"\u88fd\u4ee4\u751f\u7ba1\u901a\u77e5\u55ae\u865f", "10", "upper", "d_mc3_notice", "PP-"});
            new Thread(new ConditionInputDialog(this.form.mainShell, "", v, "")).start();
            if (DatabaseManager.queryState.isRowsReady()) {
                Vector w = DatabaseManager.queryState.getRows();
                String doc_id = "";
                if (w.size()==1) {
                    doc_id = (String) w.get(0);
                }
                // This branch differs from the first only in the accepted prefixes PP- and TP-,
                // the output name K000.pdf and the printComponentControl call.
                if ((doc_id.length()>0) && (doc_id.startsWith("PP-") || doc_id.startsWith("TP-"))) {
                    String prnPath = DatabaseManager.config.getReportDir()+"K000.pdf";
                    if (prnPath.length()>0) {
                        ReportPrinter.printComponentControl(prnPath, doc_id);
                        if (new File(prnPath).getAbsoluteFile().exists()) {
                            ReportWriter.openFile(prnPath);
                        } else {
                            MessageBox box = new MessageBox(this.form.mainShell, SWT.ICON_ERROR | SWT.OK);
                            box.setText("\u63d0\u793a\u8a0a\u606f");
                            box.setMessage("\u7121\u6cd5\u7522\u751f\u5831\u8868\n\n\u67e5\u7121\u8cc7\u6599");
                            box.open();
                        }
                    }
                }
            }
        } else if (this.action.equals("\u6bdb\u6ce1SCHEDULE")) {
            // step back from tomorrow to the most recent Monday
            String defaultDate = DbUtil.dateOffsetFromToday(1);
            // Counting back from tomorrow, the first step lands on today, so if today already
            // matches the compared weekday string, today becomes the default. Otherwise, fewer
            // than seven more steps reach a match within the eight allowed.
            for (int i=0; i<=7; i++) {
            	defaultDate = DbUtil.shiftDate(defaultDate,-1);
                if (DbUtil.weekdayChinese(defaultDate).equals("\u4e00")) {
                    break;
                }
            }
            DatabaseManager.queryState.clearRows();
            Vector v = new Vector();
            // The date descriptor carries the character set 0123456789/ and the computed default
            // date. The SITE descriptor carries AD and D, which line up with the site check below.
            v.addElement(new String[] {"\u8d77\u59cb\u65e5\u671f(\u661f\u671f\u4e00)", "10", "0123456789/", "date", defaultDate}) ;
            v.addElement(new String[] {"SITE", "1", "AD", "UPPER", "D"}) ;
            new Thread(new ConditionInputDialog(this.form.mainShell, "", v, "")).start();
            if (DatabaseManager.queryState.isRowsReady()) {
                Vector w = DatabaseManager.queryState.getRows();
            	String inputDate=defaultDate, inputSite="D";
                // With exactly two rows, the typed date and site are used; any other count keeps
                // the default date and site D.
                if (w.size()==2) {
                    inputDate = (String) w.get(0);
                    inputSite = (String) w.get(1);
                }
                // "AD".contains accepts A, D, AD and the empty string. The date must also be valid
                // and fall on the compared weekday, otherwise nothing is printed.
                if ("AD".contains(inputSite) && DbUtil.isValidDate(inputDate) && DbUtil.weekdayChinese(inputDate).equals("\u4e00"))  {
                    String prnPath = DatabaseManager.config.getReportDir()+"K04.pdf";
                    if (prnPath.length()>0) {
                        ReportPrinter.printWeeklySchedule1(prnPath, inputDate, inputSite);
                        if (new File(prnPath).getAbsoluteFile().exists()) {
                            ReportWriter.openFile(prnPath);
                        } else {
                            MessageBox box = new MessageBox(this.form.mainShell, SWT.ICON_ERROR | SWT.OK);
                            box.setText("\u63d0\u793a\u8a0a\u606f");
                            box.setMessage("\u7121\u6cd5\u7522\u751f\u5831\u8868\n\n\u67e5\u7121\u8cc7\u6599");
                            box.open();
                        }
                    }
                }
            }
        } else if (this.action.equals("\u6210\u54c1SCHEDULE")) {
            // step back from tomorrow to the most recent Monday
            String defaultDate = DbUtil.dateOffsetFromToday(1);
            // The default-date search, the prompts and the checks are the same as in the previous
            // branch; only the output K05.pdf and the printWeeklySchedule2 call differ.
            for (int i=0; i<=7; i++) {
            	defaultDate = DbUtil.shiftDate(defaultDate,-1);
                if (DbUtil.weekdayChinese(defaultDate).equals("\u4e00")) {
                    break;
                }
            }
            DatabaseManager.queryState.clearRows();
            Vector v = new Vector();
            v.addElement(new String[] {"\u8d77\u59cb\u65e5\u671f(\u661f\u671f\u4e00)", "10", "0123456789/", "date", defaultDate}) ;
            v.addElement(new String[] {"SITE", "1", "AD", "UPPER", "D"}) ;
            new Thread(new ConditionInputDialog(this.form.mainShell, "", v, "")).start();
            if (DatabaseManager.queryState.isRowsReady()) {
                Vector w = DatabaseManager.queryState.getRows();
            	String inputDate=defaultDate, inputSite="D";
                if (w.size()==2) {
                    inputDate = (String) w.get(0);
                    inputSite = (String) w.get(1);
                }
                if ("AD".contains(inputSite) && DbUtil.isValidDate(inputDate) && DbUtil.weekdayChinese(inputDate).equals("\u4e00"))  {
                    String prnPath = DatabaseManager.config.getReportDir()+"K05.pdf";
                    if (prnPath.length()>0) {
                        ReportPrinter.printWeeklySchedule2(prnPath, inputDate, inputSite);
                        if (new File(prnPath).getAbsoluteFile().exists()) {
                            ReportWriter.openFile(prnPath);
                        } else {
                            MessageBox box = new MessageBox(this.form.mainShell, SWT.ICON_ERROR | SWT.OK);
                            box.setText("\u63d0\u793a\u8a0a\u606f");
                            box.setMessage("\u7121\u6cd5\u7522\u751f\u5831\u8868\n\n\u67e5\u7121\u8cc7\u6599");
                            box.open();
                        }
                    }
                }
            }
        } else {
            // Each unmatched action is passed on with an empty second argument.
            ReportDispatcher.printReport(this.form.mainShell, "", this.action);
        }
    }
}

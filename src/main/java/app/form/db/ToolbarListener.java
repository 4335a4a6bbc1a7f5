/*
 * Dispatches toolbar button clicks on the order window by the button's label text. Nearly every
 * branch first changes the selected main-table row or the main data, sets highlightKeys, and then
 * reloads the detail and summary rows that depend on those keys. The navigation branches move
 * selectedRow, scroll and select the main table, then read the keys back from the row shown there.
 * The insert, void, delete and export branches go through FormDbUtil or ExcelExporter3 and refresh
 * the tables only when the operation reports success.
 */
package app.form.db;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarListener extends SelectionAdapter {
	
	private OrderEditWindow owner;
	private final ToolItem item;
	/**
	 * Used only as the title given to the Excel export.
	 */
	private final String title;

	ToolbarListener(OrderEditWindow window, ToolItem item, String title) {
		super();
		owner   = window;
		this.item  = item;
		this.title = title;
	}

	/**
	 * highlightKeys must be set before detailRows and summaryRows are loaded in each branch,
	 * because both loads filter on those keys.
	 */
	public final void widgetSelected(SelectionEvent event) {
		if (item.getText().equals("整理")) {
			// Re-queries the main rows with the saved whereClause, then builds placeholder keys
			// for selectedRow from that fresh result.
			owner.mainRows       = FormDbUtil.queryWithProgress(owner.conn, owner.reportType, owner.columnDefs, owner.whereClause);
			owner.highlightKeys   = FormDbUtil.buildPlaceholderRow(owner.columnDefs, owner.mainRows, owner.selectedRow);
			owner.detailRows    = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
			
			owner.fillMainTable();
			owner.fillDetailTable();
			
			owner.summaryRows     = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys);
			owner.fillSummaryTable();
		} else if (item.getText().equals("上頁")) {
		  owner.selectedRow = owner.mainTable.getTopIndex();
		  // Moves up by pageSize - 1 rows from the top visible row. For example, top 25 and
		  // pageSize 10 gives row 16, and anything at or below 0 becomes row 0.
		  owner.selectedRow -= owner.pageSize - 1;
		  if (owner.selectedRow <= 0) {
		    owner.selectedRow = 0;
		  }
		  owner.mainTable.setTopIndex(owner.selectedRow);
		  owner.mainTable.select(owner.selectedRow);
		  owner.mainTable.setSelection(owner.selectedRow);
		  
		  // The keys come from the table widget, not from mainRows, so they match the row the user
		  // can see.
		  owner.highlightKeys = FormDbUtil.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
		  
		  owner.detailRows    = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
		  owner.fillDetailTable();
		  
		  owner.summaryRows   = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys);
		  owner.fillSummaryTable();	
	  } else if (item.getText().equals("下頁")) {
	    owner.selectedRow = owner.mainTable.getTopIndex();
	    // With top 5 and pageSize 10 the target is row 14. It is clamped to the last item, which
	    // becomes -1 when the table is empty.
	    owner.selectedRow += owner.pageSize - 1;
	    if (owner.selectedRow >= owner.mainTable.getItemCount()) {
	      owner.selectedRow = (owner.mainTable.getItemCount() - 1);
	    }
	    owner.mainTable.setTopIndex(owner.selectedRow);
	    owner.mainTable.select(owner.selectedRow);
	    owner.mainTable.setSelection(owner.selectedRow);
	    
	    owner.highlightKeys = FormDbUtil.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
	    owner.detailRows    = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
	    owner.fillDetailTable();
	    
	    owner.summaryRows = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys);
	    owner.fillSummaryTable();
	  } else if (item.getText().equals("前端")) {
	    owner.selectedRow = 0;
	    owner.mainTable.setTopIndex(owner.selectedRow);
	    owner.mainTable.select(owner.selectedRow);
	    owner.mainTable.setSelection(owner.selectedRow);
	    
	    owner.highlightKeys = FormDbUtil.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
	    owner.detailRows    = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
	    owner.fillDetailTable();
	    
	    owner.summaryRows = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys);
	    owner.fillSummaryTable();
	  } else if (item.getText().equals("末端")) {
	    // An empty table yields row 0 rather than -1.
	    if (owner.mainTable.getItemCount() - 1 < 0) {
	      owner.selectedRow = 0;
	    } else {
	      owner.selectedRow = (owner.mainTable.getItemCount() - 1);
	    }
	    owner.mainTable.setTopIndex(owner.selectedRow);
	    owner.mainTable.select(owner.selectedRow);
	    owner.mainTable.setSelection(owner.selectedRow);
	    
	    owner.highlightKeys = FormDbUtil.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
	    owner.detailRows    = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
	    owner.fillDetailTable();
	    
	    owner.summaryRows = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys);
	    owner.fillSummaryTable();
	  } else if (item.getText().equals("新增")) {
	    // The health-card dialog runs on its own thread. The insert goes ahead only if the
	    // configured health-card id is non-empty when it is checked here.
	    new Thread(new HealthCardDialog(owner.shell)).start();
	    if (DatabaseManager.config.getHealthCardId().length() == 0) {
	      return;
	    }
	    Vector newKeys;
	    // insertRecord returns the keys of the new record, and an empty result means nothing was
	    // inserted. Those keys become the highlight, so the detail shows the new record.
	    if ((newKeys = FormDbUtil.insertRecord(owner.shell, 
	                                               owner.conn, owner.reportType, owner.columnDefs)).size() > 0) {
	      owner.mainRows = FormDbUtil.queryWithProgress(owner.conn, owner.reportType, owner.columnDefs, owner.whereClause);
	      owner.highlightKeys = newKeys;
	      
	      owner.detailRows = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
	      owner.fillMainTable();
	      owner.fillDetailTable();
	      
	      owner.summaryRows = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, 
	        owner.columnDefs, owner.highlightKeys);
	      owner.fillSummaryTable();
	      
	      // After the tables are refilled, both background tasks are started with these arguments
	      // and the form is switched with setEditMode(false).
	      new Thread(new GridBuilderThread(owner, 1, 2)).start();
	      new Thread(new ItemRefreshTask(owner, -1, -1)).start();
	      
	      owner.setEditMode(false);
	    }
	  } else if (item.getText().equals("作廢")) {
			if (owner.mainTable.getItemCount() > 0)
				if (FormDbUtil.voidRecords(owner.shell, owner.conn, owner.reportType, owner.columnDefs, owner.mainTable)) {
					owner.detailRows = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
					owner.fillDetailTable();
				}
	  } else if (item.getText().equals("刪除")) {
			if (owner.mainTable.getItemCount() > 0) {
				int l = 0;
				String col1;
				String col2;
				String col3;
				String col4;
				
				// A summary row counts when column 3 or column 5 is non-empty. For example, a row
				// with only columns 1 and 2 filled is not counted.
				for (int i = 0; i < owner.summaryTable.getItemCount(); i++) {
					col1 = owner.summaryTable.getItems()[i].getText(1);
					col2 = owner.summaryTable.getItems()[i].getText(2);
					col3 = owner.summaryTable.getItems()[i].getText(3);
					col4 = owner.summaryTable.getItems()[i].getText(5);
					
					if ((col1.length() > 0 && col2.length() > 0 && col3.length() > 0) || col3.length() > 0 || col4.length() > 0)
						l++;
				}
				
				// Any counted row blocks the delete, and the message reports how many rows were
				// counted.
				if (l > 0) {
					MessageBox messageBox;
					(messageBox = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK)).setText("提示訊息");
					messageBox.setMessage("明細資料有" + l + "筆\n\n不可刪除\n\n");
					messageBox.open();
				} else {
					int editRow = owner.mainTable.getSelectionIndex();
					if (FormDbUtil.deleteRecord(owner.shell, owner.conn, owner.reportType, owner.columnDefs, owner.mainTable, owner.summaryType, editRow)) {
						owner.mainRows = FormDbUtil.queryWithProgress(owner.conn, owner.reportType, owner.columnDefs, owner.whereClause);
	
						// Steps the selection back by one, never below 0. The main table is
						// refilled before the keys are read, because readTableRow reads from the
						// refilled widget.
						owner.selectedRow = Math.max(owner.selectedRow - 1, 0);
						owner.fillMainTable();
						owner.highlightKeys = FormDbUtil.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
	
						owner.detailRows = FormDbUtil.loadFormValues(owner.conn, owner.reportType, owner.columnDefs, owner.highlightKeys);
						owner.fillDetailTable();
	
						owner.summaryRows = FormDbUtil.loadSequencedRows(owner.conn, owner.summaryType, owner.summaryColumnDefs, owner.columnDefs, owner.highlightKeys);
						owner.fillSummaryTable();
					}
				}
			}
	  } else if (item.getText().equals("轉檔")) {
	    MessageBox messageBox;
	    (messageBox = new MessageBox(owner.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("");
	    // Asks for confirmation; the export receives both sets of column definitions, the main
	    // table and this button's title.
	    messageBox.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
	    int answer;
	    if ((answer = messageBox.open()) == 64) {
	      ExcelExporter3.exportTable(owner.shell, owner.conn, owner.reportType, owner.summaryType, 
	                                 owner.columnDefs, owner.summaryColumnDefs, owner.mainTable, title);
	    }
	  } else if (item.getText().equals("離開")) {
	    owner.shell.close();
	  }
	}
}

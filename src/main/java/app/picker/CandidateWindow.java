/*
 * Shows a list of strings as a grid in a popup over the parent shell and lets the user pick one by
 * clicking a cell. The constructor does all the work: it disables the parent, splits the list into
 * rows of col cells, builds a virtual table with a five-button paging bar, then runs its own event
 * loop and returns only once the shell is disposed. The helper listeners share this object's
 * shell, table and row fields; ItemClickListener appends the picked text to the keypad field and
 * closes the shell, which ends the loop.
 */
package app.picker;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class CandidateWindow extends Thread implements Runnable {

	Shell shell;
	private Display display;
	private Cursor cursor;
    /**
     * Grid of candidate rows, one string per cell; the paging, filling and click listeners read it
     * directly.
     */
    Table  table;
    /**
     * Rows per page: 8 when opened for "name", 5 otherwise; also the minimum number of rows the
     * table gets.
     */
    int    row=5;
    /**
     * Cells per row: 15 for "name", 10 otherwise.
     */
    private int col=15;

    @SuppressWarnings("unchecked")
	public CandidateWindow (Shell parent, final Text keypad, Vector candidateList, String from)  {
    	// An empty list returns at once, before the parent is disabled, so no window is shown and
    	// shell and table stay null.
    	if (candidateList.size()==0) {
    		return;
    	}
    	// from must not be null; any value other than "name" gets the 10-by-5 grid.
    	this.col=from.equals("name")?15:10;
    	this.row=from.equals("name")?8:5;
		// The parent stays disabled while the popup runs and is re-enabled after the loop ends,
		// also when an exception was caught.
		parent.setEnabled(false);
		try {
			display=Display.getDefault();
	        shell = new Shell (parent, SWT.ON_TOP | SWT.NO_TRIM);
			cursor = new Cursor(display,SWT.CURSOR_HAND);
		    Monitor[] monitors = display.getMonitors();
		    // 356 pixels, or 536 for "name" to make room for its extra rows.
		    int height=356+(from.equals("name")?180:0);
		    int base=Math.round(monitors [0].getBounds ().height);
			shell.setLayout(new GridLayout(1,false));
			shell.setSize(1024,height);
			// Centres the 1024-wide shell on the first monitor; a 1280-wide screen puts x 128 past
			// its left edge, and narrower screens clamp the offset to 0.
			int x=monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds ().width-1024)/2);
			int y=parent.getBounds().y + Math.max(0, (parent.getBounds ().height-height)/2);
			// Parsed as (y+height>base) ? base-height : y; with base 768, height 536 and y 400,
			// 936 exceeds 768 so y becomes 232 and the bottom edge fits.
			y=y+ height>base? base-height:y;
		  	shell.setBounds(x,y,1024,height);
			shell.setBackground(new Color(display,new RGB(0xff, 0x00, 0xff)));
			shell.setText("");
			shell.setLayout(new FillLayout(SWT.HORIZONTAL));
			shell.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			// This single-column grid with no spacing or margins is the layout left on the shell,
			// stacking the table above the button bar.
			GridLayout g=new GridLayout();
			g.horizontalSpacing=0;
			g.verticalSpacing=0;
			g.marginBottom=0;
			g.marginLeft=0;
			g.marginRight=0;
			g.marginTop=0;
			g.numColumns=1;
			shell.setLayout(g);
			String[] candidates =null;
			Vector dataList=new Vector();
			// Chunks the list into rows of col cells, padding the last with empty strings; 23
			// candidates with col 10 give rows of 10, 10, and 3 plus 7 blanks.
			for (int i=0;i<candidateList.size();i+=col) {
				candidates =new String[col];
				for (int j = 0; j < candidates.length; j++) {
					candidates[j]="";
				}
				int k=0;
				for (int j=i;j<i+col;j++) {
					if (j<candidateList.size())
						candidates[k++]=(String) candidateList.get(j);
				}
				dataList.addElement(candidates);
			}
			// Pads with blank rows up to row, so the 23-candidate example with row 5 gains two
			// empty rows.
			for (int i=dataList.size();i<row;i++) {
				candidates =new String[col];
				for (int j = 0; j < candidates.length; j++) {
					candidates[j]="";
				}
				dataList.addElement(candidates);
			}
			
			// VIRTUAL lets SWT ask LazyRowFiller for row text through SetData events.
			table = new Table(shell,SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
			GridData d=new GridData(GridData.FILL_BOTH);
			table.setLayoutData(d);
			table.setBackground(new Color(display,new RGB(0xff,0xff,0xd0)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			table.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			table.setCursor(cursor);
			TableColumn[] columns = new TableColumn[col];
			for (int i=0;i<columns.length;i++) {
				columns[i] = new TableColumn (table, SWT.LEFT);
				columns[i].setText("");
				// For "word" columns stay at 1024/col pixels; packResizableColumns packs only
				// resizable columns, so other callers get columns sized to their text.
				columns[i].setResizable(!from.equals("word"));
				columns[i].setWidth(1024/col);
			}
		    table.setFont(DatabaseManager.fontRegistry.getFont(24));
			
		    table.setHeaderVisible(false);
		    table.setLinesVisible(true);

            /*
             * Fill the rows of the virtual table on demand.
             */
		    table.addListener(SWT.SetData, new LazyRowFiller(this,dataList));
		    
            /*
             * Grow the row height to fit the text of each cell.
             */
		    table.addListener(SWT.MeasureItem, new ItemHeightMeasurer(this));

            /*
             * Implement item selection when the mouse is clicked on an item.
             */
		    table.addListener(SWT.MouseDown, new ItemClickListener(this,keypad));

		    // Presets the item count to one page only when there are more rows than that;
		    // fillTable later clears the table and adds one item per row.
		    if (dataList.size()>row) {
				table.setItemCount(row);
		    }
			// Button bar below the table, five equal columns wired to first page, page up, page
			// down, last page and close.
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayout(new GridLayout(1,false));
			composite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,false,1,1));
			composite.setBackground(new Color(display,new RGB(0, 0x80, 0xC0)));
			g=new GridLayout();
			g.horizontalSpacing=0;
			g.verticalSpacing=0;
			g.marginBottom=0;
			g.marginLeft=0;
			g.marginRight=0;
			g.marginTop=0;
			g.numColumns=5;
			composite.setLayout(g);
			
			Button button1 = new Button(composite, SWT.PUSH);
			button1.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			button1.setFont(DatabaseManager.fontRegistry.getFont(18));
			button1.setText("最前");
			button1.setImage(DatabaseManager.imageRegistry.getImageByName("Page_top"));
			button1.setVisible (true);
			button1.setCursor(cursor);
			button1.addSelectionListener(new FirstPageListener(this));			
			
			Button button2 = new Button(composite, SWT.PUSH);
			button2.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			button2.setFont(DatabaseManager.fontRegistry.getFont(18));
			button2.setText("上頁");
			button2.setImage(DatabaseManager.imageRegistry.getImageByName("Page_up"));
			button2.setVisible (true);
			button2.setCursor(cursor);
			button2.addSelectionListener(new PageUpListener(this));			
			
			Button button3 = new Button(composite, SWT.PUSH);
			button3.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			button3.setFont(DatabaseManager.fontRegistry.getFont(18));
			button3.setText("下頁");
			button3.setImage(DatabaseManager.imageRegistry.getImageByName("Page_down"));
			button3.setVisible (true);
			button3.setCursor(cursor);
			button3.addSelectionListener(new PageDownListener(this));			
			
			Button button4 = new Button(composite, SWT.PUSH);
			button4.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			button4.setFont(DatabaseManager.fontRegistry.getFont(18));
			button4.setText("最後");
			button4.setImage(DatabaseManager.imageRegistry.getImageByName("Page_bott"));
			button4.setVisible (true);
			button4.setCursor(cursor);
			button4.addSelectionListener(new LastPageListener(this));			
			
			Button button5 = new Button(composite, SWT.PUSH);
			button5.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true,1,1));
			button5.setFont(DatabaseManager.fontRegistry.getFont(18));
			button5.setText("關閉");
			button5.setImage(DatabaseManager.imageRegistry.getImageByName("Quit"));
			button5.setVisible (true);
			button5.setCursor(cursor);
			button5.addSelectionListener(new CloseListener(this));			
		    
			shell.addListener(SWT.Traverse, new TraverseKeyFilter(this));

			shell.open ();
		    fillTable(dataList);
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch ()) display.sleep ();
			}
		} catch (Exception ex) {
			// Failures are only logged, with the class name and this method's name taken from the
			// stack trace, and the constructor goes on to re-enable the parent.
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		}
		parent.setEnabled(true);
	}
	
	/**
	 * Sizes each resizable column to its content; fixed columns keep their width.
	 */
	private void packResizableColumns (Table table) {
		TableColumn[] columns = table.getColumns ();
		for (int j = 0; j < columns.length; j++) {
			TableColumn column = columns[j];
			if (column.getResizable ()) column.pack ();
		}
	}
	
	/**
	 * Rebuilds every row from dataList with redraw suspended, then packs columns and scrolls to
	 * and selects row 0; each element must be a String[] row.
	 */
	private void fillTable(Vector dataList) {
		table.removeAll();
	    table.setRedraw(false);
		for (int i=0;i<dataList.size();i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText((String[])dataList.get(i));
		    item.setFont(DatabaseManager.fontRegistry.getFont(24));
		    item.setForeground(new Color(display,new RGB(0,0,0)));
		}
		table.setRedraw (true);
		packResizableColumns(table);
		table.setTopIndex(0);
		table.setSelection(0);
	}

}

/*
 * Shows a pick list for one text field: the constructor splits a comma-separated option string
 * into one-column rows, builds a shell with a check table and cancel and confirm buttons,
 * pre-checks options already in the field, and runs its own event loop until the shell is
 * disposed. The package listeners share its shell, table and items fields: mouse-down toggles
 * checks, SetData fills rows, confirm writes the checked values back, and cancel closes. The
 * parent shell is disabled while the loop runs.
 */
package app.table;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public final class MultiSelectDialog extends Thread implements Runnable
 {
  Shell       shell;
  private Display     display;
  private Cursor      cursor;
  Table       table;
  private Group       listGroup;
  private Group       buttonGroup;
  /**
   * One String[] per option holding a single cell, so it can be passed straight to
   * TableItem.setText.
   */
  Vector      items;
  /**
   * Number of rows VisibleItemLoader fills per SetData event; starts at 10 and is recomputed once
   * the table is filled.
   */
  int visibleRowCount = 10;
    
   public MultiSelectDialog(Shell Arg1, String Arg2, Text[][] Arg3, int Arg4, int Arg5)
    {
     String  curStr = Arg3[Arg4][Arg5].getText();
     // Commas become "@@" and the result is split on "@@", so both act as separators: "a,b@@c"
     // yields the three options a, b and c.
     String[] bits = Arg2.replace(",", "@@").split("@@");
     
     items = new Vector();
     for(int i=0; i<bits.length; i++) {
    	 items.addElement(new String[] {bits[i]});
     }

     // Returns before the parent is disabled when no options remain, as for ",", since split drops
     // trailing empty strings; an empty Arg2 still yields one empty option.
     if(items.size() == 0) return;
     
      // The parent ignores input while this dialog's loop runs; it is re-enabled after the loop
      // ends or after an exception.
      Arg1.setEnabled(false);
      
              try
               {
                display = Display.getDefault();
                shell = new Shell(Arg1, SWT.CLOSE);
                cursor = new Cursor(display, SWT.CURSOR_HAND);
                
                
                Monitor[] mtrs = display.getMonitors();
                shell.setLayout(new GridLayout(1, false));
                shell.setSize(300, 588);
                // Centres the 300x588 window on the first monitor: on a 1920x1080 monitor at the
                // origin, x = 810 and y = 246, and each offset is clamped at 0 on smaller
                // monitors.
                int x = mtrs[0].getBounds().x + Math.max(0, (mtrs[0].getBounds().width  - 300)/2);
                int y = mtrs[0].getBounds().y + Math.max(0, (mtrs[0].getBounds().height - 588)/2);
                shell.setBounds(x, y, 300, 588);
                shell.setBackground(new Color(display, new RGB(255, 128, 64)));
                shell.setText("多重選擇視窗");
                
                Composite   comp        = new Composite(shell, SWT.NONE);
                comp.setLayoutData(new GridData(GridData.FILL_BOTH));
                GridLayout  gridLayout1 = new GridLayout();
                comp.setLayout(new GridLayout(1, false));
                gridLayout1.numColumns = 1;
                comp.setLayout(gridLayout1);
                
             // 選擇單
                listGroup = new Group(comp, SWT.NONE);
                listGroup.setLayout(new GridLayout(1, false));
                listGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                listGroup.setText("");
                listGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
                
                // VIRTUAL makes the table request row text through SetData, and CHECK adds the
                // check boxes that the toggle and confirm listeners read.
                table = new Table(listGroup, SWT.VIRTUAL | SWT.CHECK | SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
                GridData grdTbl = new GridData(GridData.FILL_BOTH);
                table.setLayoutData(grdTbl);
                table.setBackground(new Color(display, new RGB(255, 255, 208)));
                table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
                table.setCursor(cursor);
                TableColumn[]  cols = new TableColumn[1];
                
                for(int i=0; i<=0; i++)
                 {
                  cols[i] = new TableColumn(table, SWT.LEFT);
                  cols[i].setResizable(true);
                  cols[i].setWidth(300);
                  cols[i].setText("內容");
                 }
                
                table.setFont(DatabaseManager.fontRegistry.getFont(13));
                table.setHeaderVisible(false);
                table.setLinesVisible(true);
                
                table.addListener(SWT.SetData, new VisibleItemLoader(this));
                table.addListener(SWT.MouseDown, new CheckToggleListener(this));
            	// Allowing for multi-line display of text in table cells
				table.addListener(SWT.MeasureItem, new MeasureItemListener(this));
                
                // 按鈕單
                buttonGroup = new Group(comp, SWT.NONE);
                buttonGroup.setLayout(new GridLayout(2, false));
                buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
                buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree8"));
                
                Button      cancelBtn = new Button(buttonGroup, SWT.PUSH);
                cancelBtn.setFont(DatabaseManager.fontRegistry.getFont(11));
                cancelBtn.setText("取消");
                cancelBtn.setCursor(cursor);
                cancelBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                cancelBtn.addSelectionListener(new CloseButtonListener(this));
                
                Button      okBtn = new Button(buttonGroup, SWT.PUSH);
                okBtn.setFont(DatabaseManager.fontRegistry.getFont(11));
                okBtn.setText("確認");
                okBtn.setCursor(cursor);
                okBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                
                okBtn.addSelectionListener(new ConfirmSelectionListener(this, Arg3, Arg4, Arg5));
                
                // Suppresses Escape traversal, so only the buttons or the window's close control
                // end the dialog.
                shell.addListener(SWT.Traverse, new TraverseFilterListener(this));
                shell.open();
                
            	// Filled after the shell opens, so packColumnsAndRows measures the table at its
            	// laid-out height.
            	fillTable(curStr);
            	
                okBtn.setFocus();
                
                // The constructor blocks here until a listener closes the shell.
                while (!shell.isDisposed()) {
      				 if (!display.readAndDispatch()) {
      					 display.sleep();
      				 }
                }
                
               }
              catch(Exception e)
               {
            	try {shell.close();} catch	(Exception e2) {}   
                }
     
   Arg1.setEnabled(true);
  }
  
  //============================================================================================================
  // 自動調整Table欄位寬度並計算可見列數
  private void packColumnsAndRows(Table Arg1)
   {
    // Packs each column to its content, then counts the rows that fit as (height - header +
    // itemHeight - 1) / (itemHeight + gridLine): height 400, no header, item 20 and grid 1 give
    // 419 / 21 = 19.
    TableColumn[]  colArray = Arg1.getColumns();
    
    TableColumn     col;
    for(int i=0, n=colArray.length; i<n; i++)
     {
      (col = colArray[i]).pack();
     }
    
	// To support loading table items dynamically
    visibleRowCount = (Arg1.getBounds().height - Arg1.getHeaderHeight() + Arg1.getItemHeight() - 1)/(Arg1.getItemHeight() + Arg1.getGridLineWidth());    
  }

  
  /**
   * Fill the table with all items, checking those already selected
   * @param targetWord2 the current selection text
   */
  private void fillTable(String targetWord2) {
		
		TableItem tableitem;
		table.removeAll(); // remove stale items from the table
		table.setRedraw(false);
		
        for(int i=0; i<items.size(); i++) {
	        // Insert each item into the table and check it if it is already selected
	            tableitem = new TableItem(table, SWT.NONE);
	            tableitem.setText((String[])items.get(i));
	            tableitem.setForeground(0, new Color(display, new RGB(25, 128, 255)));
	            // Both sides are wrapped in "|" so only whole entries match: with field text
	            // "ab|c", option "c" is checked while "a" and "b" are not.
	            if(("|" + targetWord2 + "|").contains("|" + tableitem.getText() + "|")) {
	            	tableitem.setChecked(true);
	            }
        }

		table.setRedraw(true);

		packColumnsAndRows(table);

  }
 }

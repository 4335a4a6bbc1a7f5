/*
 * Handles clicks on the order table. It finds the clicked cell by scanning rows from the top
 * visible one, then records that row's key values and index. If the column is allowed and the
 * restricted-edit check passes, it may ask for a login first. It then starts the inline editor on
 * a new thread and calls setEditMode(false).
 */
package app.orders;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableClickListener implements Listener {
    private OrderForm owner;
    private final boolean refresh;

    TableClickListener(OrderForm owner, boolean refresh) {
    	this.owner = owner;
        this.refresh = refresh;
    } 

	public final void handleEvent(Event event) {
		if (owner.closing) {
            return;
        }

        Rectangle clientArea = owner.table.getClientArea();
        Point pt = new Point(event.x, event.y);
        // The scan starts at the top visible row, since rows above it are scrolled out of view.
        int index = owner.table.getTopIndex();
        
        while (index < owner.table.getItemCount()) {
        	boolean visible = false;
            TableItem item = owner.table.getItem(index);
            int col = 0;
          
            while (col < owner.table.getColumnCount()) {
            	Rectangle rect;
                // The first cell whose bounds contain the click is the hit; its row's values
                // become selectedKeys even if that column turns out to be locked.
                if ((rect = item.getBounds(col)).contains(pt)) {
                	owner.selectedKeys = TableDataHelper.readRowValues(owner.records, 
                			owner.table, index);
                	
                	owner.selectedIndex = index;
                	
                	// A non-empty mode lists the allowed columns as @n@ tokens; for example, mode
                	// "@1@@3@" allows columns 1 and 3, so a click in column 2 stops here. An empty
                	// mode allows every column.
                	if (owner.mode.length() > 0 
                			&& !owner.mode.contains("@" + col + "@")) {
                		return;
                    }

                	boolean canEdit = TableDataHelper.confirmRestrictedEdit(
                			owner.shell, owner.formName, owner.records,
                			owner.table, index);
                	
                	if (canEdit) {
                		// When refresh is set, a login dialog is started first; editing stops if
                		// no authorized user is set right after.
                		if (refresh) {
                			new Thread(
                				new LoginDialog(owner.shell, true)).start(); 
                			if (DatabaseManager.config.getAuthorizedUser().length() == 0) { 
                				return;
                            }
                        }
                    
                		new Thread(
                				new DeselectAllListener2(owner, index, col)
                			).start();

                		owner.setEditMode(false);
                	}
                
                	// The break skips the visibility update for the hit cell, so a hit in column 0
                	// ends the handler, while a hit in a later column may let the scan go on to
                	// the next row.
                	break;
                } 
                
                if (visible == false && rect.intersects(clientArea)) {
                    visible = true;
                }
                
                col++;
            }
            
            // Rows are scanned downward until one has no cell that meets the client area, which
            // means the scan has passed the bottom of the view.
            if (visible == false) 
                return;

            ++index;
        } 
 	} 
}

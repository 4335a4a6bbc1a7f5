/*
 * Toggles a row's check state when the mouse goes down on any cell of that row in the dialog's
 * table. It scans rows from the top visible index, flips the row whose cell contains the pointer,
 * and returns at the first row that has no cell inside the client area, so only on-screen rows are
 * hit-tested.
 */
package app.table;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CheckToggleListener implements Listener
 {
	private MultiSelectDialog dialog;
	
	CheckToggleListener(MultiSelectDialog o) {
		this.dialog = o;
	}
    public final void handleEvent(Event Arg1)
     {
      // check boundaries
      Rectangle iBounds;
      boolean visible;
      Rectangle clientArea = dialog.table.getClientArea();
      Point pt = new Point(Arg1.x, Arg1.y);
      int i = dialog.table.getTopIndex();
      
      while(i < dialog.table.getItemCount())
       {
         visible = false;
         TableItem item = dialog.table.getItem(i);
         
         for(int j=0; j<dialog.table.getColumnCount(); j++)
          {
           // The bounds are kept so that, for cells not under the pointer, the same rectangle
           // feeds the visibility test below.
           if((iBounds = item.getBounds(j)).contains(pt))
            {
             dialog.table.getItems()[i].setChecked(!dialog.table.getItems()[i].getChecked());
           // 找到事件了
              break;               
            }
           if(!visible  &&  iBounds.intersects(clientArea))
            {
             visible = true;
            }
          }
         if(!visible)
          {
           // reached end of partial client area
           return;
          }
         i++;
       }
     }
    
  }

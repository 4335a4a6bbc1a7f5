/*
 * Turns a mouse press on the candidate table into a choice: it finds the cell under the pointer,
 * appends that cell's text to the keypad field and closes the window.
 */
package app.picker;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class ItemClickListener implements Listener {
	private CandidateWindow window;
	private final Text keypad;
    ItemClickListener(CandidateWindow window,Text keypad) {
		this.window=window;
    	this.keypad=keypad;
    }

    public final void handleEvent(Event event) {
		  Rectangle clientArea = window.table.getClientArea ();
		  Point pt = new Point (event.x, event.y);
		  int start = window.table.getTopIndex ();
		  int end = window.table.getItemCount ();
		  // Scans from the top visible row; a row none of whose cells intersects the client area
		  // ends the scan, since rows below it are off-screen.
		  for (int i=start; i<end; i++) {
		    boolean visible = false;
		    TableItem item = window.table.getItem (i);
		    for (int j=0; j<window.table.getColumnCount (); j++) {
		      Rectangle rect = item.getBounds (j);
		      if (rect.contains (pt)) {
		      // Blank padding cells are ignored, so clicking one leaves the window open.
		      if (item.getText(j).length()>0) {
			      keypad.setText(keypad.getText()+item.getText(j));
			      window.shell.close();
			      return;
		      }
		      break;
		      }
		      if (!visible && rect.intersects (clientArea)) {
		        visible = true;
		      }
		    }
		    if (!visible) return;
		  }
    	
    }

}

/*
 * Toggles the check mark of the table row under a mouse-down in the multi-select dialog, scanning
 * from the topmost visible row.
 */
package app.entry3;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CheckToggleListener implements Listener
{
	private MultiSelectDialog owner;

	CheckToggleListener(MultiSelectDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event paramEvent)
    {
      Rectangle localRectangle = this.owner.table.getClientArea();
      Point localPoint = new Point(paramEvent.x, paramEvent.y);
      int i = this.owner.table.getTopIndex();
	  // The scan starts at the top index because rows above it are scrolled out of view and cannot
	  // be under the pointer.
	  for (int j = i; j < this.owner.table.getItemCount(); j++) {
        int k = 0;
        TableItem localObject = this.owner.table.getItem(j);
        for (int m = 0; m < this.owner.table.getColumnCount(); m++) {
          Rectangle localRectangle2;
          // A hit flips the row's current checked state and skips the remaining columns of that
          // row.
          if ((localRectangle2 = localObject.getBounds(m)).contains(localPoint)) {
            this.owner.table.getItems()[j].setChecked(!this.owner.table.getItems()[j].getChecked());
            break;
          }
          // k becomes 1 once any cell of the row overlaps the visible area, and a row with none
          // lies below the view, so the scan ends. A hit breaks before this test, so a hit in the
          // first column ends the scan as well.
          if ((k == 0) && (localRectangle2.intersects(localRectangle)))
            k = 1;
        }
        // stop once the rows are no longer visible
        if (k == 0)
          return;
      }
    }
}

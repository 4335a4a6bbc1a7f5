/*
 * Turns a click on the owner's detail table into an edit of the clicked cell. It is ignored while
 * the window is locked. It scans rows from the top visible index and, for each, tests every
 * column's bounds against the click point. A hit in column 2 first passes RecordManager's
 * restricted-field check and, in refresh mode, a login. It then starts a CellInitializer for that
 * cell and calls setEditMode(false).
 */
package app.entry;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickListener
  implements Listener
{
  private ProductEntryWindow owner;
  /**
   * When true, every edit click first needs a login that leaves a non-empty authorized user.
   */
  private final boolean refresh;

  CellClickListener(ProductEntryWindow owner, boolean refresh)
  {
    this.owner = owner;
    this.refresh = refresh;
  }
  
  public final void handleEvent(Event event)
  {
    if (this.owner.locked) {
      return;
    }
    Rectangle clientArea = this.owner.detailTable.getClientArea();
    Point point = new Point(event.x, event.y);
    for (int i = this.owner.detailTable.getTopIndex(); i < this.owner.detailTable.getItemCount(); i++)
    {
      boolean visible = false;
      TableItem item = this.owner.detailTable.getItem(i);
      for (int j = 0; j < this.owner.detailTable.getColumnCount(); j++)
      {
        Rectangle bounds;
        // Cells that miss the point still count toward whether this row shows any part inside the
        // client area.
        if (!(bounds = item.getBounds(j)).contains(point))
        {
          if ((!visible) && (bounds.intersects(clientArea))) {
            visible = true;
          }
        }
        else
        {
          // A failed field check ends the scan of this row's columns without editing.
          if (!RecordManager.validateRestrictedFields(this.owner.shell, this.owner.formKey, this.owner.columnDefs, this.owner.detailTable)) {
            break;
          }
          // The login dialog runs on its own thread, and the authorized user is checked right
          // after it starts.
          if (this.refresh)
          {
            new Thread(new LoginDialog(this.owner.shell, true)).start();
            if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
              return;
            }
          }
          // Only column 2 starts an edit, and only when the top table has rows; a hit in any other
          // column just ends the column scan.
          if ((j == 2) && (this.owner.topTable.getItemCount() > 0))
          {
            new Thread(new CellInitializer(this.owner, i, j)).start();
            
            this.owner.setEditMode(false);
          }
          break;
        }
      }
      // rows below the visible area are not checked
      if (!visible) {
        return;
      }
    }
  }
}

/*
 * Turns a mouse press on the dialog's table into a choice. In single mode, the hit row's text, cut
 * before any "=", goes into the target text and the dialog closes. In multi mode, the hit row's
 * check box is toggled. It hit-tests rows itself, starting from the top visible row.
 */
package app.form;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class TableClickListener implements Listener {
  private SelectionDialog owner;
  private final boolean single;
  private final Text targetText;

  TableClickListener(SelectionDialog dialog, boolean single, Text targetText) {
    this.owner = dialog;
    this.single = single;
    this.targetText = targetText;
  }

  public final void handleEvent(Event event) {
    Rectangle clientArea = this.owner.table.getClientArea();
    Point point = new Point(event.x, event.y);
    // Scans rows from the first visible one and tests each cell's bounds against the press point.
    int row = this.owner.table.getTopIndex();
    while (row < this.owner.table.getItemCount()) {
      boolean visible = false;
      TableItem item = this.owner.table.getItem(row);
      for (int column = 0; column < this.owner.table.getColumnCount(); column++) {
        Rectangle bounds;
        if ((bounds = item.getBounds(column)).contains(point)) {
          String text;
          String[] parts;
          if (this.single) {
            text = item.getText(0);
            if (text.contains("=")) {
              parts = text.split("=");
              text = parts[0];
            }
            this.targetText.setText(text);
            this.owner.dialogShell.close();
            return;
          }
          this.owner.table.getItems()[row].setChecked(!this.owner.table.getItems()[row].getChecked());
          return;
        }
        // Records whether any cell of this row lies inside the client area.
        if ((!visible) && (bounds.intersects(clientArea))) {
          visible = true;
        }
      }
      // The first row lying wholly outside the client area ends the scan, so a press below the
      // last visible row does nothing.
      if (visible) {
        row++;
      } else {
        return;
      }
    }
  }
}

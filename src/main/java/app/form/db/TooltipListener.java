/*
 * Shows a hover tip for rows of the detail table. A hover event builds a small on-top shell over
 * the hovered row; its text joins the row's marker, its field name and a hint chosen by the
 * marker. Key, mouse-move and dispose events tear the tip down. The label forwards mouse exit and
 * mouse down to the delegate listener, so the tip can also close itself.
 */
package app.form.db;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

final class TooltipListener implements Listener {
   /**
    * Holds at most one tip at a time and is null when no tip is showing.
    */
   private Shell tooltipShell;
   private Label tooltipLabel;
   private OrderEditWindow owner;
   private final Listener delegate;

   TooltipListener(OrderEditWindow owner, Listener delegate) {
      this.owner = owner;
      this.delegate = delegate;
      this.tooltipShell = null;
      this.tooltipLabel = null;
   }

   public final void handleEvent(Event event) {
      Point mousePoint;
      switch(event.type) {
      // SWT event types 1, 5 and 12 are KeyDown, MouseMove and Dispose; each one removes any open
      // tip.
      case 1:
      case 5:
      case 12:
         if (this.tooltipShell != null) {
            this.tooltipShell.dispose();
            this.tooltipShell = null;
            this.tooltipLabel = null;
         }
         break;
      // Type 32 is MouseHover; hovering where no row lies leaves any existing tip in place.
      case 32:
         mousePoint = new Point(event.x, event.y);
         TableItem item = this.owner.detailTable.getItem(mousePoint);
         if (item != null) {
            if (this.tooltipShell != null && !this.tooltipShell.isDisposed()) {
               this.tooltipShell.dispose();
            }

            this.tooltipShell = new Shell(this.owner.shell, SWT.ON_TOP | SWT.TOOL);
            this.tooltipShell.setLayout(new FillLayout());
            this.tooltipLabel = new Label(this.tooltipShell, SWT.NONE);
            this.tooltipLabel.setForeground(this.owner.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
            this.tooltipLabel.setBackground(this.owner.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            String marker = item.getText(0);
            String fieldName = item.getText(1);
            String hint = "";
            // Markers other than these four give an empty hint, so the tip shows only the marker
            // and field name.
            if (marker.equals("★")) {
               hint = "本欄位不能修改";
            } else if (marker.equals("⊙")) {
               hint = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
            } else if (marker.equals("∥")) {
               hint = "快速選單";
            } else if (marker.equals("⊕")) {
               hint = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
            }

            StringBuilder builder = new StringBuilder(String.valueOf(marker));
            String tipText = builder.append(" ").append(fieldName).append(" 編輯模式時\n\n").append(hint).toString();
            this.tooltipLabel.setText(tipText);
            this.tooltipLabel.addListener(SWT.MouseExit, this.delegate);
            this.tooltipLabel.addListener(SWT.MouseDown, this.delegate);
            Point size = this.tooltipShell.computeSize(-1, -1);
            Rectangle bounds = item.getBounds(0);
            // Cell bounds are relative to the table, so they are converted to display coordinates
            // to place the tip over the row's first cell.
            Point location = this.owner.detailTable.toDisplay(bounds.x, bounds.y);
            this.tooltipShell.setBounds(location.x, location.y, size.x, size.y);
            this.tooltipShell.setVisible(true);
         }
         break;
      default:
      }
   }
}

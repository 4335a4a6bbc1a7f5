/*
 * Shows a hint window when the pointer hovers over a row of the owner's detail table. The hint
 * gives the row's marker and field name plus a note on how that field is edited in edit mode. The
 * tip and label fields hold the one current hint between events. Key down, mouse move and dispose
 * events remove it. The listener passed to the constructor is attached to each new label for mouse
 * exit and mouse down.
 */
package app.entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

final class TooltipListener
  implements Listener
{
  private Shell tip;
  private Label label;
  private ProductEntryWindow owner;
  /**
   * Listener put on each hint label; it is supplied from outside and never called here directly.
   */
  private final Listener listener;

  TooltipListener(ProductEntryWindow owner, Listener listener)
  {
    this.owner = owner;
    this.listener = listener;
    this.tip = null;
    this.label = null;
  }
  
  public final void handleEvent(Event event)
  {
    switch (event.type)
    {
    // Types 1, 5 and 12 are SWT.KeyDown, SWT.MouseMove and SWT.Dispose; each removes any hint and
    // clears both fields.
    case 1: 
    case 5: 
    case 12: 
      if (this.tip != null)
      {
        this.tip.dispose();
        this.tip = null;
        this.label = null;
        return;
      }
      break;
    // Type 32 is SWT.MouseHover. A hover away from any row leaves an existing hint in place.
    case 32: 
      TableItem item = this.owner.detailTable.getItem(new Point(event.x, event.y));
      if (item != null)
      {
        // Any earlier hint is disposed first, so at most one stays open.
        if ((this.tip != null) && (!this.tip.isDisposed())) {
          this.tip.dispose();
        }
        this.tip = new Shell(this.owner.shell, SWT.ON_TOP | SWT.TOOL);
        this.tip.setLayout(new FillLayout());
        this.label = new Label(this.tip, SWT.NONE);
        this.label.setForeground(this.owner.display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        this.label.setBackground(this.owner.display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        String str1 = item.getText(0);
        String str2 = item.getText(1);
        String str3 = "";
        // the first column holds a marker that tells how the field is edited
        if (str1.equals("★")) {
          str3 = "本欄位不能修改";
        } else if (str1.equals("⊙")) {
          str3 = "呼叫選單 :\n\n按F1\n點擊滑鼠兩次";
        } else if (str1.equals("∥")) {
          str3 = "快速選單";
        } else if (str1.equals("⊕")) {
          str3 = "呼叫複選單 :\n\n按F1\n點擊滑鼠兩次";
        }
        this.label.setText(str1 + " " + str2 + " 編輯模式時" + "\n\n" + str3);
        
        this.label.addListener(SWT.MouseExit, this.listener);
        this.label.addListener(SWT.MouseDown, this.listener);
        // The hint takes its preferred size and sits at the top-left of the row's first cell,
        // converted to display coordinates.
        Point size = this.tip.computeSize(-1, -1);
        Rectangle bounds = item.getBounds(0);
        Point location = this.owner.detailTable.toDisplay(bounds.x, bounds.y);
        this.tip.setBounds(location.x, location.y, 
          size.x, size.y);
        this.tip.setVisible(true);
      }
      break;
    }
  }
}

/*
 * Paints a blue frame around a shell: on each paint event it draws a five-pixel-wide rectangle
 * covering the shell's client area, using the shell and display captured when it was built.
 */
package app.table;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class BorderPaintListener2 implements org.eclipse.swt.events.PaintListener
 {
  private final Shell shell;
  private final Display display;
    
   BorderPaintListener2(ProgressDialogListener Arg1, Shell Arg2, Display Arg3)
    {
	 this.shell = Arg2;
	 this.display = Arg3;
    }
   
   public final void paintControl(PaintEvent Arg1)
    {
     Rectangle dim = shell.getClientArea(); 
     Arg1.gc.setLineWidth(5);
     Arg1.gc.setForeground(new org.eclipse.swt.graphics.Color(display, new org.eclipse.swt.graphics.RGB(0, 0, 255)));
     Arg1.gc.drawRectangle(0, 0, dim.width, dim.height);
    }
   
  }

/*
 * Shows a centred 500x60 progress window over the owner's shell while a SortThread runs, then
 * refreshes the owner's list. The owner's shell is disabled, the progress shell runs its own event
 * loop until disposed, and only then is the owner re-enabled, its selectedIndex set to 0 and its
 * list refreshed. The triggering event and the stored value p are handed to the sort thread.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressDialogListener implements org.eclipse.swt.widgets.Listener
 {
  EntryWindow    owner; 
  private final int  p;
    
   ProgressDialogListener(EntryWindow Arg1, int Arg2)
    {
     owner = Arg1; 
     p = Arg2;
    }
   
   public final void handleEvent(Event Arg1)
    {
      owner.shell.setEnabled(false);
      
                Display display = Display.getDefault();
                Shell   shlProgress = new Shell(owner.shell, SWT.BORDER);
                Monitor[] mtrs = display.getMonitors();
                shlProgress.setSize(500, 60);
                shlProgress.setBounds(mtrs[0].getBounds().x + Math.max(0, (mtrs[0].getBounds().width  - 500)/2), 
                		              mtrs[0].getBounds().y + Math.max(0, (mtrs[0].getBounds().height - 60)/2), 
                		              500, 60);
                shlProgress.setBackground(new Color(display, new RGB(64, 128, 128)));

                shlProgress.addPaintListener(new BorderPaintListener2(this, shlProgress, display));

                
                ProgressBar prgrsChoice = new ProgressBar(shlProgress, SWT.HORIZONTAL);
                prgrsChoice.setMinimum(0);
                prgrsChoice.setMaximum(100);
                prgrsChoice.setSelection(0);
                prgrsChoice.setBounds(6, 6, 488, 48);
                
                prgrsChoice.addPaintListener(new ProgressPainter(this, prgrsChoice, display));

                // 使用系統執行緒 
                SortThread t = new SortThread(this, display, prgrsChoice, shlProgress, Arg1, p);
                // The sort work runs on a separate thread while this handler keeps dispatching
                // events, so the bar and its custom painter can repaint; the thread receives both
                // the bar and the shell.
                t.start();

                shlProgress.setActive();
                shlProgress.open();
                
                // The handler blocks here, and the owner's list is refreshed only after the
                // progress shell is gone.
                while (!shlProgress.isDisposed()) {
      				 if (!display.readAndDispatch()) {
      					 display.sleep();
      				 }
                }
                
                owner.shell.setEnabled(true);
                // allow sorted list to be displayed by forcing selection box to topmost item
                // and initiating paint event
                owner.selectedIndex = 0;
      			owner.refreshList();
      			
    }
   
  }

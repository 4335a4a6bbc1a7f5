/*
 * Disposes the shell that holds a Label when that label reports event type 7, SWT.MouseExit; it
 * ignores its owner argument.
 */
package app.entry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class ShellDisposeListener
  implements Listener
{
  ShellDisposeListener(ProductEntryWindow owner) {}
  
  public final void handleEvent(Event event)
  {
    Label label;
    Shell shell = (label = (Label)event.widget).getShell();
    switch (event.type)
    {
    case 7: 
      shell.dispose();
    }
  }
}

/*
 * Cancels a shell traversal whose detail is 2 by setting detail to 0 and doit to false. Other
 * traversals proceed unchanged.
 */
package app.bom;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EscapeCloseListener
        implements Listener
{
    EscapeCloseListener(MultiSelectDialog dialog)
    {
    }

    public final void handleEvent(Event event)
    {
        switch (event.detail)
        {
            case 2:
                event.detail = 0;
                event.doit = false;
        }
    }
}

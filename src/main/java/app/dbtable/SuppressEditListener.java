/*
 * Cancels events whose detail is 2 by zeroing detail and clearing doit. Every other event passes
 * unchanged.
 */
package app.dbtable;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SuppressEditListener implements Listener
{

	SuppressEditListener(TableEditWindow owner)
	{
		super();
	}

	public final void handleEvent(Event e)
	{
		switch(e.detail)
		{
		case 2:
    		e.detail = 0;
    		e.doit = false;
    		break;

    	default:
    		break;
		}
	}
}

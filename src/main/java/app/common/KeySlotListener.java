/*
 * Selection handler that stores the chosen sub-item into a menu slot and then closes the picker
 * window.
 */
package app.common;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class KeySlotListener extends SelectionAdapter {
	private PermissionGroupWindow owner;
	private final int row, column;
	private final String prefix;
	private final int slot;
		
	// constructor
	KeySlotListener (PermissionGroupWindow od, int row0, String prefix0, int slot0, int col0) {
		super();
		owner = od;
		row = row0;
		prefix = prefix0;
		slot = slot0;
		column =col0;
	}
		
	// widgetSelected function
	public final void widgetSelected (SelectionEvent se) {
		// The code is a capital letter for the row plus the prefix: row 0 gives "A"+prefix, and
		// row 2 gives "C"+prefix.
		DatabaseManager.menuLoader.itemCodes[slot] = (char) (65+row)+prefix; // A, B, C, ...
		DatabaseManager.menuLoader.itemLabels[slot] = owner.subItems[row][column];
		owner.shell.close();
	}
}

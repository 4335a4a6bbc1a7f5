/*
 * Keeps a group's children in step with its check box: when a top-level item is checked or
 * unchecked, all of its children take the same state.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TreeCheckListener implements Listener
{
    private PermissionWindow gui;

    TreeCheckListener(final PermissionWindow pGui)
    {
        gui = pGui;
    }

    @Override
    public final void handleEvent(final Event ev)
    {
        if(ev.detail != SWT.CHECK)
            return;

        // Stripping the type word, braces and spaces from the item's string form leaves its text;
        // the group "B. name" starts with "B", which matches index 1, while a child such as "03.
        // name" starts with a digit and matches no group.
        final String t = ev.item.toString().replace("TreeItem", "").replace("{", "").replace("}", "").replace(" ", "");
        if(t.length() > 0)
        {
            final String mtd = t.substring(0x00, 0x01);
            for(int i = 0; i < gui.tree.getItemCount(); i++)
            {
                if(mtd.equals((char) (65 + i) + ""))
                {
                    // 主項目打勾,
                    final boolean checked = gui.tree.getItems()[i].getChecked();
                    for(int j = 0; j < gui.groupItems[i].getItemCount(); j++)
                        gui.groupItems[i].getItems()[j].setChecked(checked);
                }
            }
        }
    }
}

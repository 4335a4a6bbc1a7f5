/*
 * Handles a click on any of the permission window's toolbar buttons and picks the action by the
 * clicked item's label. While the action runs, every bar with a non-empty label is disabled, and
 * it is re-enabled at the end. The leave action is the exception: it closes the shell and returns
 * first. The selection actions check, uncheck or invert every group and child in the tree. The
 * grade action collects the checked children, asks for confirmation, calls saveGrades and then
 * calls reset on the window.
 */
package app.common;

import java.util.Vector;

import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

final class ToolItemSelectionListener extends SelectionAdapter
{
    private PermissionWindow gui;
    private final ToolBar[] bars;
    private final String[] menuText;
    private final ToolItem item;

    ToolItemSelectionListener(final PermissionWindow pGui, final ToolBar ptoolBar[], final String[] strings, final ToolItem toolItem)
    {
        gui = pGui;
        bars = ptoolBar;
        menuText = strings;
        item = toolItem;
    }

    @Override
    public final void widgetSelected(final SelectionEvent e)
    {
        // bars and menuText are indexed together, so both arrays must be the same length.
        for(int i = 0; i < bars.length; i++)
        {
            if(menuText[i].length() > 0)
                bars[i].setEnabled(false);
        }

        MessageBox box = null;
        if(item.getText().equals("等級說明"))
        {
            box = new MessageBox(gui.shell, SWT.OK | SWT.ICON_INFORMATION);
            box.setText("");
            box.setMessage("等級A > 等級B > 等級C\n\n" + "設定等級C表示ABC級權限者皆可操作\n\n" + "設定等級B表示AB級權限者皆可操作\n\n"
                    + "設定等級A表示A級權限者才可操作");
            box.open();
        }
        else if(item.getText().equals("全選"))
        {
            gui.tree.setRedraw(false);
            // Top-level item i and groupItems[i] are the same group, so each group and all of its
            // children get the same state.
            for(int i = 0; i < gui.tree.getItemCount(); i++)
            {
                gui.tree.getItems()[i].setChecked(true);
                for(int j = 0; j < gui.groupItems[i].getItemCount(); j++)
                    gui.groupItems[i].getItems()[j].setChecked(true);
            }
            gui.tree.setRedraw(true);
        }
        else if(item.getText().equals("全不選"))
        {
            gui.tree.setRedraw(false);
            for(int i = 0; i < gui.tree.getItemCount(); i++)
            {
                gui.tree.getItems()[i].setChecked(false);
                for(int j = 0; j < gui.groupItems[i].getItemCount(); j++)
                    gui.groupItems[i].getItems()[j].setChecked(false);
            }
            gui.tree.setRedraw(true);
        }
        else if(item.getText().equals("反向"))
        {
            gui.tree.setRedraw(false);
            for(int i = 0; i < gui.tree.getItemCount(); i++)
            {
                // Group and child states flip independently, so a checked group with one unchecked
                // child becomes an unchecked group with one checked child.
                final boolean mainChecked = gui.tree.getItems()[i].getChecked();
                gui.tree.getItems()[i].setChecked(!mainChecked);
                for(int j = 0; j < gui.groupItems[i].getItemCount(); j++)
                {
                    final boolean subChecked = gui.groupItems[i].getItems()[j].getChecked();
                    gui.groupItems[i].getItems()[j].setChecked(!subChecked);
                }
            }
            gui.tree.setRedraw(true);
        }
        else if(item.getText().equals("設定權限"))
        {
            // 查詢選取項目
            final Vector checkedList = new Vector();
            // Only children count: each checked one becomes {letter 'A'+i, padIntTo of j+1}, so
            // group 1, child 2 gives "B" and the string for 3; this treats group i as main id
            // 'A'+i and child j as sub id j+1.
            for(int i = 0; i < gui.tree.getItemCount(); i++)
            {
                for(int j = 0; j < gui.groupItems[i].getItemCount(); j++)
                {
                    final boolean subChecked = gui.groupItems[i].getItems()[j].getChecked();
                    if(subChecked)
                    {
                        final String[] out = new String[0x02];
                        out[0x00] = (char) (65 + i) + "";
                        out[0x01] = DbUtil.padIntTo((j + 1), 0x02);
                        checkedList.addElement(out);
                    }
                }
            }

            if(checkedList.size() == 0)
            {
                box = new MessageBox(gui.shell, SWT.OK | SWT.ICON_INFORMATION);
                box.setText("");
                box.setMessage("沒有選取資料!!");
                box.open();
            }
            else
            {
                // A LoginDialog is started on its own thread; the save path continues only if
                // selectedStationAddress is non-empty when it is checked right afterwards, and the
                // window constructor had emptied it.
                final Thread t = new Thread(
                                        new LoginDialog(gui.shell, true));
                t.start();
                if(DatabaseManager.config.selectedStationAddress.length() > 0)
                {
                    // 收集選取等級
                    String gradeString = "";
                    // Letters of the selected radios are joined, so a selected second radio gives
                    // "B"; with none selected, the literal "無" is stored as the grade.
                    for(int i = 0; i < gui.checkboxes.length; i++)
                    {
                        if(gui.checkboxes[i].getSelection())
                            gradeString += (char) (65 + i) + "";
                    }
                    if(gradeString.length() == 0)
                        gradeString = "無";
                    box = new MessageBox(gui.shell, SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
                    box.setText("");
                    box.setMessage("將選到的操作功能 共 " + checkedList.size() + " 項\n\n" + "設定權限為 " + gradeString + "\n\n是否確認執行?");
                    final int result = box.open();
                    if(result == SWT.YES)
                    {
                        // Whatever the outcome, the result is reported and the tree is rebuilt,
                        // which also clears every check mark.
                        final boolean saved = gui.saveGrades(checkedList, gradeString);
                        box = new MessageBox(gui.shell, SWT.OK | SWT.ICON_INFORMATION);
                        box.setText("");
                        box.setMessage("設定權限 : " + ((saved) ? ("完成") : ("失敗")));
                        box.open();
                        gui.reset();
                    }
                }
            }
        }
        else if(item.getText().equals("離開"))
        {
            // Returns before the re-enable loop because the bars belong to the shell being closed.
            gui.shell.close();
            return;
        }

        // Reached by every action except leave, including the empty-selection and
        // declined-confirmation paths.
        for(int i = 0; i < bars.length; i++)
        {
            if(menuText[i].length() > 0)
                bars[i].setEnabled(true);
        }
    }

}

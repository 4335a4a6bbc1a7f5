/*
 * Opens a child window that lists one menu group's entries as push buttons. Each button is
 * labelled with a sequence string and the entry text without its first character. The entries come
 * from subItems[idx]. A button is enabled or disabled by looking up a code, the letter 'A'+idx
 * followed by that sequence string, in the shared entry list. Clicks go to a KeySlotListener,
 * which receives the group index, sequence string, codeIdx and button position. The constructor
 * runs the window's event loop itself, so it returns only after the window is disposed.
 */
package app.common;

import java.util.Vector;

import imaging.PixelBuffer;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

// 權限設定群組資料
public final class PermissionGroupWindow extends Thread implements Runnable
{
    Shell shell;
    private Display display;
    private Button[] buttons;
    String[][] subItems;
    private Vector grades;
    PixelBuffer painter = new PixelBuffer();

    public PermissionGroupWindow(final Shell pshell, final Group group, final String title, final int idx,
            final int codeIdx)
    {
        subItems = DatabaseManager.menuLoader.menuGroups;
        grades = DatabaseManager.menuLoader.menuEntries;
        // The codeIdx slot of both arrays is emptied before the window is built, so it starts as
        // an empty string for this window.
        DatabaseManager.menuLoader.itemCodes[codeIdx] = "";
        DatabaseManager.menuLoader.itemLabels[codeIdx] = "";

        try
        {
            display = Display.getDefault();
            shell = new Shell(pshell, SWT.BORDER | SWT.CLOSE);

            // Height is 60 plus 42 pixels per entry when there are more than five entries, or 46
            // per entry when there are five or fewer; 5 entries give 290 and 6 give 312.
            int span = 60 + (42 * subItems[idx].length);
            if(subItems[idx].length <= 5)
                span = 60 + (46 * subItems[idx].length);

            shell.setSize(420, span);
            // 置中
            int x = group.getBounds().x + Math.max(0, (group.getBounds().width - 420) / 0x02);
            int y = group.getBounds().y + Math.max(0, (group.getBounds().height - span) / 0x02);
            shell.setBounds(x, y, 420, span);
            shell.setLocation(group.getBounds().x + 0x32, group.getBounds().y + 0x46);

            // 加入圖示
            shell.setImage(DatabaseManager.imageRegistry.getButtonImage(idx));
            shell.setText(title);
            shell.setLayout(new GridLayout(0x01, false));

            final Composite com0 = new Composite(shell, SWT.NONE);
            com0.setLayout(new FillLayout(SWT.VERTICAL));
            final GridData gridData0 = new GridData(SWT.FILL, SWT.TOP, false, true, 0x01, 0x01);
            com0.setLayoutData(gridData0);
            com0.setLayout(new GridLayout(0x01, false));

            final Group group1 = new Group(com0, SWT.NONE);
            group1.setLayout(new GridLayout(0x01, false));
            group1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            if(!DbUtil.getOsName().equals("linux"))
                group1.addPaintListener(new GradientPaintListener(PermissionGroupWindow.this));

            buttons = new Button[subItems[idx].length];

            for(int i = 0; i < subItems[idx].length; i++)
            {
                int iLen = i;
                buttons[iLen] = new Button(group1, SWT.PUSH | SWT.LEFT);
                buttons[iLen].setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 0x01, 0x01));

                // Icons cycle by position: Green, Yellow and Red for i = 0, 1 and 2, then repeat;
                // an entry containing the marker text below is set to Red whatever its position.
                if(i % 0x03 == 0x00)
                    buttons[iLen].setImage(DatabaseManager.imageRegistry.getImageByName("Green"));
                else if(i % 0x03 == 0x01)
                    buttons[iLen].setImage(DatabaseManager.imageRegistry.getImageByName("Yellow"));
                else
                    buttons[iLen].setImage(DatabaseManager.imageRegistry.getImageByName("Red"));

                // 設定小圖示
                if(subItems[idx][i].contains("產品營養"))
                    buttons[iLen].setImage(DatabaseManager.imageRegistry.getImageByName("Red"));

                // s0 comes from the 1-based position; for idx 1 and i 2 the code looked up is 'B'
                // followed by the string padIntTo makes from 3.
                final String s0 = DbUtil.padIntTo((i + 0x01), 0x02);
                buttons[iLen].setEnabled(true);
                // Buttons default to enabled, and only the first matching entry can change that,
                // because the loop breaks on it; later duplicates are ignored.
                for(int j = 0; j < grades.size(); j++)
                {
                    final String[] out = (String[]) grades.get(j);
                    if(out[0x00].equals((char) (65 + idx) + s0))
                    {
                        if(out[0x01].length() > 0)
                        {
                            // A non-empty second field keeps the button enabled only if the
                            // selected station name sorts at or before it; name "A" against "B"
                            // stays enabled, while name "C" is disabled.
                            if(DatabaseManager.config.selectedStationName.compareTo(out[0x01]) <= 0)
                                buttons[iLen].setEnabled(true);
                            else
                                buttons[iLen].setEnabled(false);
                        }
                        else
                            buttons[iLen].setEnabled(true);
                        break;
                    }
                }

                // substring(1) drops the entry's first character, so an empty entry throws here
                // and the catch below closes the window.
                buttons[iLen].setText(" " + s0 + ". " + subItems[idx][i].substring(0x01));
                buttons[iLen].setCursor(new Cursor(display, SWT.CURSOR_HAND));
                buttons[iLen].setFont(DatabaseManager.fontRegistry.getFont(0x0B));
                buttons[iLen].addSelectionListener(
                                                   new KeySlotListener(PermissionGroupWindow.this, idx, s0, codeIdx, iLen));
            }

            shell.open();

            // Local event loop: dispatches events and sleeps when the queue is empty, which keeps
            // the constructor blocked until the shell is disposed.
            while(!shell.isDisposed())
            {
                if(!display.readAndDispatch())
                    display.sleep();
            }
        }
        catch(final Exception e)
        {
            // Element 1 of the current stack trace names the running method, so the log line reads
            // class, method and exception.
            System.err.println(
                    SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[0x01].getMethodName() + "  : " + e);
            shell.close();
        }
    }
}

/*
 * Builds and runs the permission window for the current station. Three radio buttons pick a grade,
 * a checkable tree lists each main menu with its sub-menus and their stored grade, and six toolbar
 * buttons act on these. Both menu levels are read from s_menu by station id. A sub-menu is placed
 * under a main menu when its combined id starts with that menu's id. shell, tree, groupItems,
 * checkboxes and painter are package-visible so the listeners can read and change them. saveGrades
 * writes one grade to the chosen rows, and reset rebuilds the tree from fresh queries.
 */
package app.common;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import imaging.PixelBuffer;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

// 權限設定介面
public final class PermissionWindow extends Thread implements Runnable
{
    Shell shell;
    private Display display;
    Tree tree;
    /**
     * Top-level tree items in the same order as tree.getItems(); the listeners reach children
     * through this array, so it is replaced each time the tree is rebuilt.
     */
    TreeItem[] groupItems;
    /**
     * The three grade radio buttons; index i stands for the letter 'A'+i when the grade string is
     * built.
     */
    Button[] checkboxes;
    private Vector menuGroups, subMenus;
    PixelBuffer painter = new PixelBuffer();
    /**
     * Captured once at construction; every query and update here filters s_menu by this id.
     */
    private String stationId;

    public PermissionWindow(final Shell pshell)
    {
        stationId = DatabaseManager.config.currentStationId;
        // Only a five-character station id opens the window; otherwise the constructor returns
        // without building a shell.
        if(stationId.length() != 0x05)
            return;

        // The save action proceeds only when this address is non-empty, so it starts empty for
        // each window.
        DatabaseManager.config.selectedStationAddress = "";
        this.menuGroups = loadMainMenus();
        this.subMenus = loadSubMenus();

        // With no main menus there is nothing to list, so no shell is created.
        if(menuGroups.size() == 0)
            return;
        try
        {
            display = Display.getDefault();
            shell = new Shell(pshell, SWT.BORDER | SWT.CLOSE);
            final Monitor[] monitors = display.getMonitors();
            shell.setLayout(new GridLayout(0x01, false));
            shell.setSize(700, 690);

            // 置中
            final int x = monitors[0x00].getBounds().x
                    + Math.max(0, (monitors[0x00].getBounds().width - 700) / 0x02);
            final int y = monitors[0x00].getBounds().y
                    + Math.max(0, (monitors[0x00].getBounds().height - 690) / 0x02);
            // Centres the 700x690 window on the first monitor; a 1920x1080 monitor at 0,0 gives x
            // = 610 and y = 195, and a monitor narrower than 700 pins x to its left edge.
            shell.setBounds(x, y, 700, 690);
            shell.setBackground(new Color(display, new RGB(255, 128, 64)));
            shell.setText("權限設定");

            final Composite com0 = new Composite(shell, SWT.NONE);
            com0.setLayoutData(new GridData(GridData.FILL_BOTH));
            com0.setLayout(new GridLayout(0x01, true));

            final String[] text0 = {"權限等級 A", "權限等級B", "權限等級C"};
            checkboxes = new Button[0x03];
            final Composite com1 = new Composite(com0, SWT.NONE);
            com1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            com1.setLayout(new GridLayout(0x03, true));

            // 自畫背景
            com1.addPaintListener(new ButtonBarGradientPainter(PermissionWindow.this));

            // All three radios share com1 as their parent, so SWT lets at most one be selected;
            // all start unselected.
            for(int g = 0; g < 0x03; g++)
            {
                // 設定權限等級
                checkboxes[g] = new Button(com1, SWT.RADIO | SWT.CENTER);
                checkboxes[g].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 0x01, 0x01));
                checkboxes[g].setFont(DatabaseManager.fontRegistry.getFont(0x0C));
                checkboxes[g].setSelection(false);
                checkboxes[g].setText(text0[g]);
            }

            // 權限設定項目
            tree = new Tree(com0, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
            final GridData gridData0 = new GridData(GridData.FILL_BOTH);
            tree.setLayoutData(gridData0);
            tree.setBackground(new Color(display, new RGB(255, 255, 208)));
            tree.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            // Redraw stays off while items are added and is turned back on after the loop, so the
            // tree repaints once.
            tree.setRedraw(false);

            groupItems = new TreeItem[menuGroups.size()];
            for(int i = 0; i < menuGroups.size(); i++)
            {
                final String[] group = (String[]) menuGroups.get(i);
                groupItems[i] = new TreeItem(tree, SWT.NONE);
                groupItems[i].setText(group[0x01]);
                groupItems[i].setFont(DatabaseManager.fontRegistry.getFont(0x0C));
                groupItems[i].setForeground(new Color(display, new RGB(255, 0, 0)));

                // Every sub-menu is tested against every group; one whose combined id starts with
                // the group id, such as "B03" under "B", becomes that group's child and shows its
                // stored grade.
                for(int j = 0; j < subMenus.size(); j++)
                {
                    final String[] subMenu = (String[]) subMenus.get(j);
                    if(subMenu[0x00].startsWith(group[0x00]))
                    {
                        final TreeItem item0 = new TreeItem(groupItems[i], SWT.NONE);
                        item0.setText(subMenu[0x01] + " 權限 = " + subMenu[0x02]);
                        item0.setForeground(new Color(display, new RGB(0, 0, 255)));
                        item0.setFont(DatabaseManager.fontRegistry.getFont(0x0C));
                    }
                }
            }

            tree.setRedraw(true);
            // Check clicks go to TreeCheckListener, which copies a group's check state to its
            // children.
            tree.addListener(SWT.Selection, new TreeCheckListener(PermissionWindow.this));

            final String[] menuText = {"等級說明", "全選", "全不選", "反向", "設定權限", "離開"};
            final Image[] menuIcon = {DatabaseManager.imageRegistry.getImageByName("Grade"),
                DatabaseManager.imageRegistry.getImageByName("Select"), DatabaseManager.imageRegistry.getImageByName("Deselect"),
                DatabaseManager.imageRegistry.getImageByName("Reflush"), DatabaseManager.imageRegistry.getImageByName("Edit24"),
                DatabaseManager.imageRegistry.getImageByName("Quit")};

            final Composite com2 = new Composite(com0, SWT.NONE);
            com2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            com2.setLayout(new GridLayout(0x06, true));

            // 自畫背景
            if(!DbUtil.getOsName().equals("linux"))
                com2.addPaintListener(new GroupGradientPainter(PermissionWindow.this));

            // Each action gets its own one-item toolbar; every listener receives the whole bars
            // array and labels so it can disable all bars while it runs.
            final ToolBar[] bars = new ToolBar[menuText.length];
            for(int i = 0; i < bars.length; i++)
            {
                bars[i] = new ToolBar(com2, SWT.FLAT);
                bars[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 0x01, 0x01));
                bars[i].setFont(DatabaseManager.fontRegistry.getFont(0x0C));
                bars[i].setBackground(new Color(display, new RGB(255, 128, 0)));
                bars[i].setCursor(new Cursor(display, SWT.CURSOR_HAND));

                final ToolItem item0 = new ToolItem(bars[i], SWT.PUSH);
                item0.setText(menuText[i]);
                item0.setImage(menuIcon[i]);

                item0.addSelectionListener(new ToolItemSelectionListener(PermissionWindow.this, bars, menuText, item0));
            }

            shell.setActive();
            shell.open();
            // Blocks until the shell is disposed, for example by the leave action.
            while(!shell.isDisposed())
            {
                if(!display.readAndDispatch())
                    display.sleep();
            }
        }
        catch(final Exception e)
        {
            System.err.println(
                    SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[0x01].getMethodName() + "  : " + e);
        }

        // Reached after the window closes or after setup throws; the two early returns above skip
        // it and leave the parent shell as it was.
        pshell.setEnabled(true);
    }

    // 重新全部目錄資料
    final void reset()
    {
        // Re-queries both menu levels and rebuilds the tree in place, replacing groupItems so its
        // indices stay aligned; every item is new, so all check marks are lost.
        menuGroups = loadMainMenus();
        subMenus = loadSubMenus();

        this.tree.removeAll();
        this.tree.setRedraw(false);
        this.groupItems = new TreeItem[menuGroups.size()];
        for(int i = 0; i < menuGroups.size(); i++)
        {
            final String[] group = (String[]) menuGroups.get(i);
            this.groupItems[i] = new TreeItem(tree, SWT.NONE);
            this.groupItems[i].setText(group[0x01]);
            this.groupItems[i].setFont(DatabaseManager.fontRegistry.getFont(0x0C));
            this.groupItems[i].setForeground(new Color(display, new RGB(255, 0, 0)));

            for(int j = 0; j < subMenus.size(); j++)
            {
                final String[] subMenu = (String[]) subMenus.get(j);
                if(subMenu[0x00].startsWith(group[0x00]))
                {
                    final TreeItem item0 = new TreeItem(this.groupItems[i], SWT.NONE);
                    item0.setText(subMenu[0x01] + " 權限 = " + subMenu[0x02]);
                    item0.setForeground(new Color(display, new RGB(0, 0, 255)));
                    item0.setFont(DatabaseManager.fontRegistry.getFont(0x0C));
                }
            }
        }

        this.tree.setRedraw(true);
    }

    // 取得目錄資料
    private Vector loadMainMenus()
    {
        // Each row becomes {main_id, "main_id. main_name"}, for example {"B", "B. name"}; the
        // grouping collapses the many rows of one main menu into one, ordered by main_id.
        final Vector vec = new Vector();
        PreparedStatement stmt = null;
        try
        {
            stmt = DatabaseManager.getXdataConnection().prepareStatement("select main_id,main_name "
                    + "from s_menu  where station_id=? "
                    + "group by main_id,main_name having count(*)>=1 " + "order by main_id");
            stmt.setString(0x01, stationId);
            final ResultSet rs = stmt.executeQuery();
            while(rs.next())
            {
                final String id = rs.getString(0x01);
                final String name = rs.getString(0x02);
                final String[] out = new String[0x02];
                out[0x00] = id;
                out[0x01] = id + ". " + name;
                vec.addElement(out);
            }
            rs.close();
        }
        catch(final Exception e)
        {
            // On failure the rows read so far are returned, possibly none; the constructor treats
            // an empty result as nothing to show.
            System.err.println(
                    SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[0x01].getMethodName() + "  : " + e);
        }
        finally
        {
            try
            {
                // Also runs when prepareStatement failed; stmt is then null, and the resulting
                // exception is swallowed.
                stmt.close();
            }
            catch(final Exception ignore)
            {
            }
        }
        return vec;
    }

    // 取得詳細權限資料
    private Vector loadSubMenus()
    {
        PreparedStatement stmt = null;
        final Vector vec = new Vector();
        try
        {
            stmt = DatabaseManager.getXdataConnection()
                    .prepareStatement("select * from s_menu where station_id=? " + "order by main_id,sub_id");
            stmt.setString(0x01, stationId);
            final ResultSet rs = stmt.executeQuery();
            while(rs.next())
            {
                final String mainId = rs.getString("main_id");
                final String subId = rs.getString("sub_id");
                final String subName = rs.getString("sub_name");
                final String gradeVal = rs.getString("grade");
                final String[] out = new String[0x03];
                // Each row becomes {main_id + sub_id, "sub_id. sub_name", grade}; main "B", sub
                // "03" and grade "AB" give {"B03", "03. name", "AB"}, which is shown under group
                // B.
                out[0x00] = mainId + subId;
                out[0x01] = subId + ". " + subName;
                out[0x02] = gradeVal;
                vec.addElement(out);
            }
            rs.close();
        }
        catch(final Exception e)
        {
            System.err.println(
                    SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[0x01].getMethodName() + "  : " + e);
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch(final Exception ignore)
            {
            }
        }
        return vec;
    }

    // 儲存選取項目權限設定
    final boolean saveGrades(final Vector checkedList, final String gradeString)
    {
        boolean result = false;
        // Without a connection it returns false and writes nothing.
        if(DatabaseManager.getXdataConnection() == null)
            return result;

        try
        {
            final PreparedStatement pstmt = DatabaseManager.getXdataConnection()
                    .prepareStatement("update s_menu set grade=? where station_id=? and main_id=? and sub_id=?");
            // Each entry is {main_id, sub_id}; every entry adds one update to the batch, and all
            // of them set the same grade string for this station.
            for(int i = 0; i < checkedList.size(); i++)
            {
                final String[] out = (String[]) checkedList.get(i);
                pstmt.setString(0x01, gradeString);
                pstmt.setString(0x02, this.stationId);
                pstmt.setString(0x03, out[0x00]);
                pstmt.setString(0x04, out[0x01]);
                pstmt.addBatch();
            }
            // Auto-commit is off only around executeBatch; switching it back on commits the batch
            // under JDBC rules, so the rows are written together.
            DatabaseManager.getXdataConnection().setAutoCommit(false);
            pstmt.executeBatch();
            DatabaseManager.getXdataConnection().setAutoCommit(true);
            pstmt.close();
            result = true;
        }
        catch(final Exception e)
        {
            System.err.println(
                    SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[0x01].getMethodName() + "  : " + e);
            try
            {
                // The batch is rolled back and auto-commit restored only if the failure left
                // auto-commit off; the result stays false either way.
                if(!DatabaseManager.getXdataConnection().getAutoCommit())
                {
                    DatabaseManager.getXdataConnection().rollback();
                    DatabaseManager.getXdataConnection().setAutoCommit(true);
                }
            }
            catch(final Exception ignore)
            {
            }
        }
        return result;
    }
}

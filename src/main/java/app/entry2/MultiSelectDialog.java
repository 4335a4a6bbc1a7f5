/*
 * Modal pop-up that lets the user tick several values from a comma-separated option list and
 * writes them back, joined by "|", into one box of a text-box grid. The constructor builds the
 * shell, a virtual check table and cancel/confirm buttons, and wires listener classes that reach
 * back into the shell, table, items and visibleRows fields. It then preselects the options already
 * in the box and runs its own event loop, so it returns only after the shell is disposed. The
 * parent stays disabled for that whole time.
 */
package app.entry2;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 多重選擇對話框。
 */
public final class MultiSelectDialog extends Thread implements Runnable {
    
    /**
     * Package-visible so that CancelListener and ConfirmListener can close the dialog.
     */
    Shell shell;
    private Display display;
    private Cursor cursor;
    /**
     * Shared with the fill, toggle and confirm listeners, which read and flip the check state of
     * its items.
     */
    Table table;
    private Group tableGroup, buttonGroup;
    /**
     * Holds one single-element String[] per option, because LazyItemFiller casts each entry to
     * String[].
     */
    Vector items;
    /**
     * The number of rows LazyItemFiller fills per SetData event. It starts at 10 and is recomputed
     * by resizeColumns once the table has its size.
     */
    int visibleRows = 10;

    /**
     * Constructor.
     */
    public MultiSelectDialog(final Shell parent, final String selectString, final Text[][] textBoxes, final int row, final int col) { 
        // The box's current "|"-joined text decides which options start checked.
        final String selected = textBoxes[row][col].getText();
        // Commas are replaced by "@@" and the string is split on that, so "a,b,c" yields three
        // options.
        final String[] options = selectString.replace(",", "@@").split("@@");
        items = new Vector();
        for (int i=0; i < options.length; ++i)
            items.addElement(new String[] {options[i]});
        if (items.size() == 0)
            return;
        // The parent is re-enabled at the end of the constructor, which is also reached after a
        // caught exception.
        parent.setEnabled(false);  // 模態效果
        try {
            display = Display.getDefault();
            shell = new Shell(parent, SWT.CLOSE);
            cursor = new Cursor(display, SWT.CURSOR_HAND);
            Monitor[] monitors = display.getMonitors();
            shell.setLayout(new GridLayout(1, false));
            shell.setSize(300, 588);
            // Centres the 300x588 window on the first monitor, and Math.max pins it to the
            // monitor's origin when the monitor is smaller. A monitor 1920 wide gives x = (1920 −
            // 300) / 2 = 810.
            final int x = monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 300) / 2);
            final int y = monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 588) / 2);
            shell.setBounds(x, y, 300, 588);
            shell.setBackground(new Color(display, new RGB(255, 128, 64)));  // 橙色
            shell.setText("多重選擇視窗");
            final Composite container = new Composite(shell, SWT.NONE);
            container.setLayoutData(new GridData(GridData.FILL_BOTH));
            container.setLayout(new GridLayout(1, false));
            final GridLayout layout = new GridLayout();
            layout.numColumns = 1;
            container.setLayout(layout);
            // 顯示選項清單
            tableGroup = new Group(container, SWT.NONE);
            tableGroup.setLayout(new GridLayout(1, false));
            tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));  
            tableGroup.setText("");
            tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
            // SWT.VIRTUAL makes the table request row text through SetData events, which
            // LazyItemFiller answers.
            table = new Table(tableGroup, SWT.CHECK | SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
            final GridData colorData = new GridData(GridData.FILL_BOTH);
            table.setLayoutData(colorData);
            table.setBackground(new Color(display, new RGB(255, 255, 208)));  // 淡黃色
            table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            table.setCursor(cursor);
            TableColumn[] columns = new TableColumn[1];
            for (int loopIndex = 0; loopIndex <= 0; loopIndex++) {
                columns[loopIndex] = new TableColumn(table, SWT.LEFT);
                columns[loopIndex].setResizable(true);
                columns[loopIndex].setWidth(300);
                columns[loopIndex].setText("內容");
            }
            table.setFont(DatabaseManager.fontRegistry.getFont(13));
            table.setHeaderVisible(false);
            table.setLinesVisible(true);
            table.addListener(SWT.SetData, new LazyItemFiller(this));
            // On a mouse press the clicked row's check is toggled from anywhere in the row.
            table.addListener(SWT.MouseDown, new CheckToggleListener(this));
            table.addListener(SWT.MeasureItem, new MeasureItemListener(this));
            // 顯示命令按鈕
            buttonGroup = new Group(container, SWT.NONE);
            buttonGroup.setLayout(new GridLayout(2, false));
            buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
            buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree8"));
            Button cancel = new Button(buttonGroup, SWT.PUSH);
            cancel.setFont(DatabaseManager.fontRegistry.getFont(11));
            cancel.setText("取消");
            cancel.setCursor(cursor);
            cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            cancel.addSelectionListener(new CancelListener(this)); 

            Button confirm = new Button(buttonGroup, SWT.PUSH);
            confirm.setFont(DatabaseManager.fontRegistry.getFont(11));
            confirm.setText("確認");
            confirm.setCursor(cursor);
            confirm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            // row and col are passed as ConfirmListener's tbNo and row, so the result lands in
            // textBoxes[row][col].
            confirm.addSelectionListener(new ConfirmListener(this, textBoxes, row, col)); 
            shell.addListener(SWT.Traverse, new EscapeListener(this));  // 攔截Esc鍵
            shell.open();
            // 填寫資料。
            populate(selected);
            confirm.setFocus();
            // Local event loop: the constructor blocks here until cancel, confirm or the close box
            // disposes the shell.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch())
                    display.sleep();
            }
        } catch (final Exception e) {
            // Any exception in setup or in the loop closes the shell if it exists. A second
            // failure is ignored, so the parent is still re-enabled.
            try {
                shell.close(); 
            } catch (final Exception e1) {
                
            }
        }
        parent.setEnabled(true);  // 恢復父視窗
    }

    /**
     * 調整所有表單欄位寬度，並計算可見列數。
     */
    private void resizeColumns(final Table table) {
        // Packs columns to their content, then estimates visible rows as (height − header + item
        // height − 1) / (item height + grid line width). For example, height 480, no header, item
        // height 24 and line width 1 give 503 / 25 = 20.
        for (TableColumn column : table.getColumns())
            column.pack();
        this.visibleRows = (int) Math.floor((table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1) / (table.getItemHeight() + table.getGridLineWidth())); 
    }

    /**
     * 填入資料。
     */
    private void populate(final String selected) {
        // Old rows are cleared and redraw is suspended while rows are added, so the table repaints
        // once at the end.
        table.removeAll();
        table.setRedraw(false);
        for(int i=0; i < items.size(); ++i){
            final TableItem item = new TableItem(table, SWT.NULL);
            item.setText((String[]) items.get(i));
            item.setForeground(0, new Color(display, new RGB(25, 128, 255)));
            // 已選值以 "|" 分隔，最後一項沒有結尾分隔符
            if (("|" + selected + "|").contains("|" + item.getText() + "|"))
                item.setChecked(true);
        }
        table.setRedraw(true);
        resizeColumns(table);
    }

}

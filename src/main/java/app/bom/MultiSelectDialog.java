/*
 * Shows a pick list so the user can choose several values for one Text field. The constructor
 * splits a comma-separated option list into one-column rows, disables the parent shell and builds
 * a checkbox table with Cancel and Confirm buttons. It pre-checks options already present in the
 * field's "|"-separated value and runs its own event loop until the shell is disposed. The table
 * listeners share the table, items and visibleRowCount fields, and Confirm writes the checked
 * options back. All of this happens inside the constructor, which re-enables the parent before
 * returning.
 */
package app.bom;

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

public final class MultiSelectDialog extends Thread
        implements Runnable
{
    /**
     * The button listeners close the dialog through this field.
     */
    Shell shell;
    private Display display;
    private Cursor cursor;
    Table table;
    private Group topGroup;
    private Group bottomGroup;
    /**
     * Holds one String[1] per option, in input order; ItemSetDataListener reads it by row index.
     */
    Vector items;

    /**
     * Sets how many rows each SetData event fills. It starts at 10 and is recomputed from the
     * table height after filling.
     */
    int visibleRowCount = 10;

    public MultiSelectDialog(Shell parent, String inputValue, Text[][] texts, int row, int col)
    {
        // Captured before the dialog opens; used to pre-check matching options.
        String getValue = texts[row][col].getText();
        // Commas separate the options, so "A,B,C" yields three rows: A, B and C.
        String[] arrValue = inputValue.replace(",", "@@").split("@@");
        items = new Vector();
        for (int i = 0; i < arrValue.length; i++) {
            String[] temp = new String[1];
            temp[0] = arrValue[i];
            items.addElement(temp);
        }
        if (items.size() == 0) {
            return;
        }
        // The parent stays disabled while the nested event loop below runs, which blocks input to
        // it until the dialog closes.
        parent.setEnabled(false);
        try {
            display = Display.getDefault();
            shell = new Shell(parent, SWT.CLOSE);
            cursor = new Cursor(display, SWT.CURSOR_HAND);
            Monitor[] ms = display.getMonitors();
            shell.setLayout(new GridLayout(1, false));

            int W = 300; int H = 588;
            shell.setSize(W, H);
            int L = 0; int T = 0;
            // Centers on the first monitor; Math.max pins the window to the left or top edge when
            // it is larger than the monitor. A width of 1920 gives L = x + 810.
            L = ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - W) / 2);
            T = ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - H) / 2);
            shell.setBounds(L, T, W, H);
            shell.setBackground(new Color(display, new RGB(255, 128, 64)));
            shell.setText("多重選擇視窗");

            Composite entityLine = new Composite(shell, SWT.NONE);
            entityLine.setLayoutData(new GridData(1808));
            entityLine.setLayout(new GridLayout(1, false));
            GridLayout layout;
            (layout = new GridLayout()).numColumns = 1;
            entityLine.setLayout(layout);

            topGroup = new Group(entityLine, SWT.NONE);
            topGroup.setLayout(new GridLayout(1, false));
            topGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            topGroup.setText("");
            topGroup.setBackgroundImage(DatabaseManager.imageRegistry.getKeyboardKeyImage("Tree3"));

            // SWT.CHECK gives every row the check box that Confirm reads, and SWT.VIRTUAL makes
            // the table raise SetData events.
            table = new Table(topGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.SINGLE);
            GridData gridData = new GridData(1808);
            table.setLayoutData(gridData);
            table.setBackground(new Color(display, new RGB(255, 255, 208)));
            table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
            table.setCursor(cursor);

            TableColumn[] tableColumns = new TableColumn[1];
            for (int i = 0; i <= 0; i++) {
                tableColumns[i] = new TableColumn(table, SWT.LEFT);
                tableColumns[i].setResizable(true);
                tableColumns[i].setWidth(300);
                tableColumns[i].setText("內容");
            }

            table.setFont(DatabaseManager.fontRegistry.getFont(13));
            table.setHeaderVisible(false);
            table.setLinesVisible(true);
            table.addListener(SWT.SetData, new ItemSetDataListener(this));
            table.addListener(SWT.MouseDown, new CheckToggleListener(this));
            table.addListener(SWT.MeasureItem, new RowMeasureListener(this));

            bottomGroup = new Group(entityLine, SWT.NONE);
            bottomGroup.setLayout(new GridLayout(2, false));
            bottomGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
            bottomGroup.setBackgroundImage(DatabaseManager.imageRegistry.getKeyboardKeyImage("Tree8"));

            Button bCancel = new Button(bottomGroup, SWT.PUSH);
            bCancel.setFont(DatabaseManager.fontRegistry.getFont(11));
            bCancel.setText("取消");
            bCancel.setCursor(cursor);
            bCancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            bCancel.addSelectionListener(new CancelSelectionListener(this));

            Button bConfirm = new Button(bottomGroup, SWT.PUSH);
            bConfirm.setFont(DatabaseManager.fontRegistry.getFont(11));
            bConfirm.setText("確認");
            bConfirm.setCursor(cursor);
            bConfirm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            bConfirm.addSelectionListener(new ConfirmSelectionListener(this, texts, row, col));

            shell.addListener(SWT.Traverse, new EscapeCloseListener(this));

            shell.open();

            // Filling happens after open, and visibleRowCount is then derived from the table
            // bounds of the opened layout.
            fillItems(getValue);
            bConfirm.setFocus();
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch())
                    display.sleep();
            }
        }
        catch (Exception localException)
        {
            // A failure while building or running the dialog closes the shell. If the shell was
            // never created, the nested catch absorbs that error, so the parent is re-enabled
            // either way.
            try {
                shell.close();
            } catch (Exception localException1) {
            }
        }
        parent.setEnabled(true);
    }

    private void packColumnsAndCountRows(Table table)
    {
        TableColumn[] columns = table.getColumns();
        for (TableColumn column : columns) {
            column.pack();
        }
        visibleRowCount = ((table.getBounds().height -
                table.getHeaderHeight() + table
                .getItemHeight() - 
                1) / (table
                .getItemHeight() + table
                .getGridLineWidth()));
    }

    /**
     * Rebuilds every row from items with redraw switched off, so the table is not repainted once
     * per row.
     */
    private void fillItems(String getValue)
    {
        table.removeAll();
        table.setRedraw(false);
        for (int i = 0; i < items.size(); i++) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText((String[])items.get(i));
            item.setForeground(0, new Color(display, new RGB(25, 128, 255)));
            // the stored value has no trailing separator after its last entry
            if (("|" + getValue + "|").contains("|" + item.getText() + "|")) {
                item.setChecked(true);
            }
        }
        table.setRedraw(true);
        packColumnsAndCountRows(table);
    }
}

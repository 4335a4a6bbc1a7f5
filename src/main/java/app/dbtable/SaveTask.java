/*
 * Finishes an inline row edit on the UI thread while moving a progress bar from 0 to 100. With the
 * save flag off, it writes the owner's pendingEdits back into the focused row. With it on, it
 * calls TableDataUtil.updateRow and, on success, copies each text editor's content into that row.
 * In both cases it then disposes the editors, re-enables the groups, turns editing back on, refits
 * the columns and closes the progress shell. An error box appears only when a save was attempted
 * and failed.
 */
package app.dbtable;

import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SaveTask implements Runnable
{
    private final ProgressBar progressBar;

    private final Shell shell;

    private SaveThread thread;

    private final boolean showErrorOnFailure;

    SaveTask(SaveThread thread, ProgressBar progressBar, Shell shell, boolean showErrorOnFailure)
    {
        this.thread = thread;
        this.progressBar = progressBar;
        this.shell = shell;
        this.showErrorOnFailure = showErrorOnFailure;
    }

    @Override
    public final void run()
    {
        // If the bar is already disposed, the shell is closed and no row, editor or group is
        // touched.
        if(progressBar.isDisposed())
        {
            shell.close();
            return;
        }
        progressBar.setSelection(0);
        TableEditWindow owner = thread.owner;
        boolean saveFlag = showErrorOnFailure;
        ProgressBar bar = progressBar;
        boolean save = saveFlag;
        TableEditWindow window = owner;
        bar.setSelection(10);
        // Clearing changed lets RowClickListener and SelectionIndexTracker react to clicks again.
        window.changed = false;
        boolean saved = false;
        bar.setSelection(30);
        if(!save)
        {
            // Entry i1 of pendingEdits goes to column i1 of the row at focusRow.
            for(int i1 = 0; i1 < window.pendingEdits.size(); i1++)
                window.table.getItems()[window.focusRow].setText(i1, (String)window.pendingEdits.get(i1));

            bar.setSelection(50);
        } else
		{
			if( saved = TableDataUtil.updateRow( window.conn,
					window.tableName, window.fieldList,
					window.highlightKeys, window.textFields ) )
			{
				for (int i1 = 0; i1 < window.table.getColumnCount(); i1++)
				{
					// Columns without a text editor keep their current cell text.
					if (window.textFields[i1] != null)
						window.table.getItems()[window.focusRow]
						           .setText( i1, window.textFields[i1].getText() );
				}
			}
			bar.setSelection(50);
		}
        bar.setSelection(70);
        // comboFields is indexed with textFields' length, so it must be at least as long.
        for(int i = 0; i < window.textFields.length; i++)
        {
            if(window.textFields[i] != null)
                window.textFields[i].dispose();
            if(window.comboFields[i] != null)
                window.comboFields[i].dispose();
        }

        for(int i1 = 0; i1 < window.groups.length; i1++)
            if(window.groups[i1] != null)
                window.groups[i1].setEnabled(true);

        bar.setSelection(80);
        window.setEditing(true);
        window.fitColumns(window.table);
        bar.setSelection(100);
        // saved stays false when the save flag is off, so the message box appears only after a
        // failed updateRow.
        if(save && !saved)
        {
            MessageBox messageBox = new MessageBox(window.shell,
					org.eclipse.swt.SWT.ICON_ERROR
							| org.eclipse.swt.SWT.OK);
    		messageBox.setText("");
			messageBox.setMessage( "存檔失敗\n\n" +
			"可能唯一鍵值重複\n\n或\n\n數值欄位長度或小位數錯誤\n" );
            messageBox.open();
        }
        progressBar.setSelection(100);
        progressBar.dispose();
        shell.close();
    }
}

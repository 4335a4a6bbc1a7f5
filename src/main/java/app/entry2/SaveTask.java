/*
 * Saves the record being edited in the RecordEditor reached through owner.form, then rebuilds that
 * form's edit and detail display. When checkRequired is set it first checks mandatory fields, and
 * stops at the first empty one. It then updates the master row and saves the detail rows through
 * RecordDao. In every case it disposes the inline edit widgets, reloads both tables from the
 * database and repacks their columns. The progress bar steps from 0 to 100 along the way, and at
 * the end it is disposed and the shell is closed.
 */
package app.entry2;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class SaveTask implements Runnable {

  private SaveThread owner;

  private final ProgressBar progressBar;

  private final Shell shell;

  /**
   * When false, run skips validation and both saves and only rebuilds the form's display.
   */
  private final boolean checkRequired;

  SaveTask(SaveThread editor,
           ProgressBar progressBar, Shell shell,
           boolean checkRequired) {
    this.owner = editor;
    this.progressBar = progressBar;
    this.shell = shell;
    this.checkRequired = checkRequired;
  }

  @Override
  public final void run() {
    // If the bar was already disposed, nothing else is done apart from closing the shell.
    if (progressBar.isDisposed()) {
      shell.close();
      return;
    }
    progressBar.setSelection(0);
    RecordEditor form = owner.form;
    if (checkRequired) {
// check mandatory fields for empty or zero values
      Vector<String[]> columnDefs = form.columnDefs;
      Text[][] editTexts = form.editTexts;
      boolean ok = true;
      // Row i of editTexts is paired with columnDefs entry i. Index 2 of a definition is the name
      // shown in the error, index 3 is the type and index 10 is the mandatory flag.
      for (int i = 0; i < editTexts.length; i++) {
        String editText = editTexts[i][2].getText();
        String dataElement = columnDefs.get(i)[2];
        String dataType = columnDefs.get(i)[3];
        boolean mandatory = false;
        // The flag is compared case-insensitively, so both "Y" and "y" mark the field as
        // mandatory.
        if (columnDefs.get(i)[10]
                .toLowerCase().equals(
                                     "y")) {
          mandatory = true;
        }
        if (!mandatory) {
          continue;
        }
        // The substring tests run in order. For a type "integer" with text "0", the first branch
        // sets ok to false. A non-numeric entry in a numeric column throws NumberFormatException
        // out of run.
        if (dataType.contains("int")) {
          if (editText.length() == 0 ||
          Integer.valueOf(editText) == 0) {
            ok = false;
          }
        } else if (dataType.contains("num")) {
          if (editText.length() > 0) {
            if (Double.valueOf(editText) == 0) {
              ok = false;
            }
          } else {
            ok = false;
          }
        } else if (dataType.contains("float")) {
          if (editText.length() == 0 ||
          Double.valueOf(editText) == 0) {
            ok = false;
          }
        } else {
          if (editText.length() == 0) {
            ok = false;
          }
        }
        // Only the first failing field is reported, because the loop breaks right after its
        // message.
        if (!ok) {
          MessageBox messageBox = new MessageBox(form.shell,
                                       SWT.ICON_ERROR | SWT.OK);
          messageBox.setText("");
          messageBox.setMessage("欄位名稱 : " + dataElement +
                                       " 無資料!!");
          messageBox.open();
          break;
        }
      }
      if (!ok) {
        progressBar.setSelection(100);
        progressBar.dispose();
        shell.close();
        return;
      }
    }
    progressBar.setSelection(10);
    form.editing = false;
    boolean noDupes = false;
    if (checkRequired) {
      progressBar.setSelection(30);
      boolean updated = RecordDao.updateRecord(form.conn,
                              form.tableName,
                              form.columnDefs,
                              form.selectionData,
                              form.editTexts);
      if (updated) {
        form.fillSelectedValues();
      }
      progressBar.setSelection(50);
      // The detail save is called before && evaluates updated, so it still runs when the master
      // update failed. noDupes is true only if both calls succeed.
      noDupes = RecordDao.saveRecordWithDetails(
                                   form.conn, form.detailTableName,
                                   form.detailColumnDefs,
                                   form.columnDefs,
                                   form.selectionData,
                                   form.detailTexts) && updated;
      progressBar.setSelection(70);
    }
    progressBar.setSelection(80);
    // editCombos is indexed with the same i and j as editTexts, so both grids must have the same
    // shape. Each slot may hold a text, a combo or neither.
    for (int i = 0; i < form.editTexts.length;
                                         i++) {
      for (int j = 0; j < form.editTexts[i].length;
                                           j++) {
        if (form.editTexts[i][j] != null) {
          form.editTexts[i][j].dispose();
        }
        if (form.editCombos[i][j] != null) {
          form.editCombos[i][j].dispose();
        }
      }
    }
    for (int i = 0; i < form.detailTexts.length;
                                         i++) {
      for (int j = 0; j < form.detailTexts[i].length;
                                           j++) {
        if (form.detailTexts[i][j] != null) {
          form.detailTexts[i][j].dispose();
        }
        if (form.detailCombos[i][j] != null) {
          form.detailCombos[i][j].dispose();
        }
      }
    }
    progressBar.setSelection(90);
    // The edit widgets are disposed before edit mode is reset and the tables are refilled, so no
    // stale widgets stay attached to rows.
    form.setEditMode(true);
    for (int i = 0; i < form.detailTable.getItemCount(); i++) {
      form.detailTable.getItems()[i].setChecked(false);
    }
    form.editRows = RecordDao.findRecordValues(
                                   form.conn,
                           form.tableName,
                           form.columnDefs,
                           form.selectionData);
    form.fillEditTable();
    form.detailRows = RecordDao.queryKeyedRows(
                                   form.conn,
                               form.detailTableName,
                               form.detailColumnDefs,
                               form.columnDefs,
                               form.selectionData);
    form.fillDetailTable();
    form.packColumns(form.editTable);
    form.packColumns(form.masterTable);
    // noDupes stays false when checkRequired is off, so the error is shown only after an attempted
    // save.
    if (checkRequired) {
      if (!noDupes) {
        MessageBox messageBox = new MessageBox(form.shell,
                               SWT.ICON_ERROR | SWT.OK);
        messageBox.setText("");
        messageBox.setMessage(
              "\u5b58\u6a94\u5931\u6557\n\n\u53ef\u80fd\u552f\u4e00\u9375\u503c\u91cd\u8907!!\n\n\u6216\n\n\u6578\u503c\u6b04\u4f4d\u9577\u5ea6\u6216\u5c0f\u4f4d\u6578\u932f\u8aa4\n");
        messageBox.open();
      }
    }
    progressBar.setSelection(100);
    progressBar.dispose();
    shell.close();
  }
}

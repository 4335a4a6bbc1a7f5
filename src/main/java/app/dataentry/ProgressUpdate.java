package app.dataentry;

import java.util.Vector;

import app.picker.MessageDialogs;

import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class ProgressUpdate implements Runnable
{
  private Controller dialog;
  private final boolean validate;
  private final ProgressBar progressBar;
  private final Shell shell;

  ProgressUpdate(Controller dialog, ProgressBar progressBar, Shell shell, boolean validate)
  {
    this.dialog = dialog;
    this.progressBar = progressBar;
    this.shell = shell;
    this.validate = validate;
  }

  public final void run()
  {
    if (this.progressBar.isDisposed())
    {
      this.shell.close();
      return;
    }
    this.progressBar.setSelection(0);

    EntryForm form = this.dialog.form;
    boolean isOk = true;
    boolean isSaved = false;

  // 檔頭必要欄位檢查
    if (this.validate)
    {
      Vector columnDefs = form.columnDefs;
      Text[][] recordTexts = form.recordTexts;
      for (int row = 0; row < recordTexts.length; row++)
      {
        String text = recordTexts[row][2].getText();
        String columnName = ((String[]) columnDefs.get(row))[2];
        String columnType = ((String[]) columnDefs.get(row))[3];
        if (!((String[]) columnDefs.get(row))[10].toLowerCase().equals("y"))
          continue;
        if (columnType.contains("int"))
        {
          if (text.length() > 0 && Integer.valueOf(text).intValue() == 0)
            isOk = false;
        }
        else if (columnType.contains("num"))
        {
          if (text.length() > 0 && Double.valueOf(text).doubleValue() == 0.0)
            isOk = false;
        }
        else if (columnType.contains("float"))
        {
          if (text.length() > 0 && Double.valueOf(text).doubleValue() == 0.0)
            isOk = false;
        }
        else if (text.length() == 0)
        {
          isOk = false;
        }
        if (!isOk)
        {
          MessageBox box;
          (box = new MessageBox(form.shell, 33)).setText("");
          box.setMessage("欄位名稱 : " + columnName + " 無資料!!");
          box.open();
          break;
        }
      }

      if (!isOk)
      {
        this.progressBar.setSelection(100);
        this.progressBar.dispose();

        this.shell.close();

        return;
      }
    }

    this.progressBar.setSelection(10);

    form.editMode = false;
    if (this.validate)
    {
      String text = form.recordTexts[4][2].getText();
      if (!EntryValidator.checkItems(form.shell, text, form.itemTexts))
      {
        form.editMode = true;
        form.itemTexts[0][1].setFocus();
        this.progressBar.setSelection(100);

        this.progressBar.dispose();

        this.shell.close();
        return;
      }

      int filledItems = 0;
      for (int row = 0; row < form.itemTexts.length; row++)
      {
        if (form.itemTexts[row][3].getText().length() > 0)
          filledItems++;
      }
      if (filledItems > 10)
      {
        MessageBox box;
        (box = new MessageBox(form.shell, 33)).setText("");
        box.setMessage("項目超過10項!!");
        box.open();
        form.editMode = true;
        form.itemTexts[0][1].setFocus();
        this.progressBar.setSelection(100);

        this.progressBar.dispose();

        this.shell.close();
        return;
      }

      String currency = form.recordTexts[5][2].getText();
      if (!EntryValidator.isCurrencyDefined(currency))
      {
        MessageDialogs.showInfo(form.shell, "幣別沒有設定 : " + currency, true);
        form.editMode = true;
        form.recordTexts[5][2].setFocus();
        this.progressBar.setSelection(100);

        this.progressBar.dispose();

        this.shell.close();
        return;
      }

      this.progressBar.setSelection(30);
      if (EntryDao.saveRecord(form.conn, form.recordType, form.columnDefs, form.selectedKeys, form.recordTexts))
        form.onRecordSaved();
      this.progressBar.setSelection(50);
      isSaved = EntryDao.saveItems(form.conn, form.itemType, form.itemColumns, form.columnDefs, form.selectedKeys, form.itemTexts);
      this.progressBar.setSelection(70);
    }

    this.progressBar.setSelection(80);

    for (int row = 0; row < form.recordTexts.length; row++)
    {
      for (int column = 0; column < form.recordTexts[row].length; column++)
      {
        if (form.recordTexts[row][column] != null)
          form.recordTexts[row][column].dispose();
        if (form.recordCombos[row][column] != null)
          form.recordCombos[row][column].dispose();
      }
    }
    for (int row = 0; row < form.itemTexts.length; row++)
    {
      for (int column = 0; column < form.itemTexts[row].length; column++)
      {
        if (form.itemTexts[row][column] != null)
          form.itemTexts[row][column].dispose();
        if (form.itemCombos[row][column] != null)
          form.itemCombos[row][column].dispose();
      }
    }

    this.progressBar.setSelection(90);

    form.setViewMode(true);
    for (int i = 0; i < form.listTable.getItemCount(); i++)
      form.listTable.getItems()[i].setChecked(false);

    form.recordRows = EntryDao.fetchRowValues(form.conn, form.recordType, form.columnDefs, form.selectedKeys);
    form.fillRecordTable();
    form.itemRows = EntryDao.queryRecordsByKeys(form.conn, form.itemType, form.itemColumns, form.columnDefs, form.selectedKeys);
    form.fillItemTable();
    form.adjustColumns(form.recordTable);
    form.adjustColumns(form.itemTable);

    if (this.validate && !isSaved)
    {
      MessageBox box;
      (box = new MessageBox(form.shell, 33)).setText("");
      box.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
      box.open();
    }

    this.progressBar.setSelection(100);
    this.progressBar.dispose();

    this.shell.close();
  }
}

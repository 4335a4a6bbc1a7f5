package app.dataentry;

import java.util.Vector;

import app.picker.MessageDialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final class ProgressUpdate implements Runnable
{
  private ProgressThread dialog;
  private final boolean validate;
  private final ProgressBar progressBar;
  private final Shell shell;

  ProgressUpdate(ProgressThread dialog, ProgressBar progressBar, Shell shell, boolean validate)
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

    DataEntryWindow form = this.dialog.editor;
    boolean isOk = true;
    boolean isSaved = false;

  // 檔頭必要欄位檢查
    if (this.validate)
    {
      Vector columnDefs = form.fieldDefs;
      Text[][] recordTexts = form.editTexts;
      for (int row = 0; row < recordTexts.length; row++)
      {
        String text = recordTexts[row][2].getText();
        String columnName = ((String[]) columnDefs.get(row))[2];
        String columnType = ((String[]) columnDefs.get(row))[3];
        if (!((String[]) columnDefs.get(row))[10].toLowerCase().equals("y"))
          continue;
        if (columnType.contains("int"))
        {
          if (text.length() == 0 || Integer.valueOf(text).intValue() == 0)
            isOk = false;
        }
        else if (columnType.contains("num"))
        {
          if (text.length() == 0 || Double.valueOf(text).doubleValue() == 0.0)
            isOk = false;
        }
        else if (columnType.contains("float"))
        {
          if (text.length() == 0 || Double.valueOf(text).doubleValue() == 0.0)
            isOk = false;
        }
        else if (text.length() == 0)
        {
          isOk = false;
        }
        if (!isOk)
        {
          MessageBox box;
          (box = new MessageBox(form.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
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

    form.loading = false;
    if (this.validate)
    {
      String text = form.editTexts[4][2].getText();
      if (!ReceiptReport.validateRows(form.shell, text, form.detailTexts))
      {
        form.loading = true;
        form.detailTexts[0][1].setFocus();
        this.progressBar.setSelection(100);

        this.progressBar.dispose();

        this.shell.close();
        return;
      }

      int filledItems = 0;
      for (int row = 0; row < form.detailTexts.length; row++)
      {
        if (form.detailTexts[row][3].getText().length() > 0)
          filledItems++;
      }
      if (filledItems > 10)
      {
        MessageBox box;
        (box = new MessageBox(form.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
        box.setMessage("項目超過10項!!");
        box.open();
        form.loading = true;
        form.detailTexts[0][1].setFocus();
        this.progressBar.setSelection(100);

        this.progressBar.dispose();

        this.shell.close();
        return;
      }

      String currency = form.editTexts[5][2].getText();
      if (!ReceiptReport.currencyExists(currency))
      {
        MessageDialogs.showInfo(form.shell, "幣別沒有設定 : " + currency, true);
        form.loading = true;
        form.editTexts[5][2].setFocus();
        this.progressBar.setSelection(100);

        this.progressBar.dispose();

        this.shell.close();
        return;
      }

      this.progressBar.setSelection(30);
      isSaved = RecordStore.saveRecord(form.conn, form.formId, form.fieldDefs, form.keyValues, form.editTexts);
      if (isSaved)
        form.copyEditToMain();
      this.progressBar.setSelection(50);
      isSaved = RecordStore.saveItems(form.conn, form.detailFormId, form.detailDefs, form.fieldDefs, form.keyValues, form.detailTexts) && isSaved;
      this.progressBar.setSelection(70);
    }

    this.progressBar.setSelection(80);

    for (int row = 0; row < form.editTexts.length; row++)
    {
      for (int column = 0; column < form.editTexts[row].length; column++)
      {
        if (form.editTexts[row][column] != null)
          form.editTexts[row][column].dispose();
        if (form.editCombos[row][column] != null)
          form.editCombos[row][column].dispose();
      }
    }
    for (int row = 0; row < form.detailTexts.length; row++)
    {
      for (int column = 0; column < form.detailTexts[row].length; column++)
      {
        if (form.detailTexts[row][column] != null)
          form.detailTexts[row][column].dispose();
        if (form.detailCombos[row][column] != null)
          form.detailCombos[row][column].dispose();
      }
    }

    this.progressBar.setSelection(90);

    form.setEditMode(true);
    for (int i = 0; i < form.detailTable.getItemCount(); i++)
      form.detailTable.getItems()[i].setChecked(false);

    form.editRows = RecordStore.loadRecordValues(form.conn, form.formId, form.fieldDefs, form.keyValues);
    form.loadEditTable();
    form.detailRows = RecordStore.loadSequencedRows(form.conn, form.detailFormId, form.detailDefs, form.fieldDefs, form.keyValues);
    form.loadDetailTable();
    form.packColumns(form.editTable);
    form.packColumns(form.mainTable);

    if (this.validate && !isSaved)
    {
      MessageBox box;
      (box = new MessageBox(form.shell, SWT.ICON_ERROR | SWT.OK)).setText("");
      box.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
      box.open();
    }

    this.progressBar.setSelection(100);
    this.progressBar.dispose();

    this.shell.close();
  }
}

/*
 * Saves the quantities typed into the editor grid when the save button is pressed, then closes the
 * dialog. Each grid row with a stock id becomes a stock id and rounded quantity pair, passed to
 * StockCountDialog.saveStock. A product charge is recorded only when that save succeeds, and a
 * message box reports the result.
 */
package app.report.ui;

import app.editor.DbUtil;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SaveListener extends SelectionAdapter {

  private StockCountDialog owner;
  private final String staId;
  private final String prdId;

  SaveListener(StockCountDialog owner, final String staId, final String prdId) {
    this.owner = owner;
    this.staId = staId;
    this.prdId = prdId;
  }

  /* ========================================================================================== */
  /**
   * {@inheritDoc}
   *
   **/
  public final void widgetSelected(SelectionEvent e) {

    MessageBox mb;

    String stkId;
    double qty;
    String vstr;

    // Without an open editor grid there is nothing to save, so the dialog just closes.
    if (this.owner.editing) {

      Vector<String[]> rows = new Vector<String[]>();
      int i;
      for (i=0; i<this.owner.cells.length; i++) {
        stkId = this.owner.cells[i][0].getText();

        vstr  = this.owner.cells[i][1].getText();
        // An empty quantity counts as 0; any other text is parsed and rounded to the configured
        // number of decimals.
        qty   = (0 < vstr.length()? DbUtil.roundTo(Double.valueOf(vstr), DatabaseManager.config.getDecimals()) : 0);

        if (stkId.length() > 0) {
          rows.add(new String[]{stkId, qty + ""});
        }
      }

      boolean ok = StockCountDialog.saveStock(this.staId, this.prdId, rows);
      if (ok) {
        SqlUtil.recordProductCharge(this.staId, this.prdId);
      }

      mb = new MessageBox(this.owner.shell, (ok? SWT.ICON_INFORMATION : SWT.ICON_ERROR) | SWT.OK);
      mb.setText("提示訊息");
      mb.setMessage("存檔結果 : " +  (ok? "成功" : "失敗") + "\n");
      mb.open();
    }

    this.owner.shell.close();
  }
}

/*
 * On every edit of a grid cell, rewrites the field group's title with a fixed prompt, the cell's
 * length limit and its current text, and marks the settings as editing.
 */
package app.entry3;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class SortStatusListener implements ModifyListener
{
	private TableFillerThread owner;
	private final int position;
	private final int row;
	private final int column;

	SortStatusListener(TableFillerThread owner, int position, int row,
			int column) {
		this.owner = owner;
		this.position = position;
		this.row = row;
		this.column = column;
	}

	@Override
	public final void modifyText(ModifyEvent paramModifyEvent)
    {
      String position = paramModifyEvent.widget.toString();
      if (position.contains("Text")) {
        // Text cells use single "|" separators and CCombo cells doubled ones. For limit 10 and
        // text ab, the title ends in "10|ab" for a Text cell and "10||ab" for a CCombo.
        this.owner.settings.fieldGroup.setText("按<Esc>存檔並結束編輯|字串長度限制" + this.position + "|" + this.owner.settings.textFields[this.row][this.column].getText());
      }
      else if (position.contains("CCombo")) {
        this.owner.settings.fieldGroup.setText("按<Esc>存檔並結束編輯||字串長度限制" + this.position + "||" + this.owner.settings.comboFields[this.row][this.column].getText());
      }

      this.owner.settings.editing = true;
    }
}

/*
 * On a double-click in a linked value cell, passes the cell's current text and the link key to the
 * window's lookupField, then validates the cell and moves focus on. lookupField receives the
 * editTexts grid and the cell's position, so the value that is validated is read back from the
 * grid rather than from the event widget.
 */
package app.dataentry;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

/** 文字編輯方塊雙擊操作調適器 */
final class TextDoubleClickListener implements MouseListener {

	TextDoubleClickListener(EditorBuilder editorBuilder, String lk, int row,int column,String field, String field2,int size,boolean nullable, String dataType,String defaultValue,boolean bool, String checklist) {
		this.owner = editorBuilder;
		this.lk = lk;
		this.i = row;
		this.j = column;
		this.field = field;
		this.field2 = field2;
		this.size = size;
		this.nullable = nullable;
		this.dataType = dataType;
		this.defaultValue = defaultValue;
		this.bool = bool;
		this.checklist = checklist;
	}

	private EditorBuilder owner;
	private final String lk;
	private final int i;
	private final int j;
	private final String field;
	private final String field2;
	private final int size;
	private final boolean nullable;
	private final String dataType;
	private final String defaultValue;
	private final boolean bool;
	private final String checklist;

	public final void mouseDown(MouseEvent e) {
	}

	public final void mouseUp(MouseEvent e) {
	}

	public final void mouseDoubleClick(MouseEvent e) {
		Text ti = (Text)e.widget;
		String pk = ti.getText();
		owner.owner.lookupField(owner.owner.editTexts,lk,pk,i,j);
		String val = owner.owner.editTexts[i][j].getText();
		owner.owner.editTexts[i][j].setText(val);
		// The validation result is not checked here, so unlike the combo path, focus moves on even
		// when validation fails.
		owner.owner.validateCell("Text", owner.owner.editTable, this.field, this.field2, this.size, this.nullable, this.dataType, this.defaultValue, this.bool, this.checklist, i, j, owner.owner.editTexts, owner.owner.editCombos);
		owner.owner.focusNext(owner.owner.editTexts,owner.owner.editCombos,i,j);
	}

}

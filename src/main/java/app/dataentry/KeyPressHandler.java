/*
 * Passes each key press in an edit cell to the window's handleCellKey, along with that cell's
 * field rules, row and column as captured by EditorBuilder. Unlike EditorEventListener, it also
 * carries the field's link key and quick code, the same values that select the lookup and
 * multi-select editors.
 */
package app.dataentry;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

/** 鍵按壓操作處理 */
final class KeyPressHandler implements KeyListener {

	KeyPressHandler(EditorBuilder editorBuilder, String field,String field2,int size,String linkKey,boolean nullable,String quickCode,String dataType,String defaultValue,boolean bool,String checklist,int row,int column) {
		this.owner = editorBuilder;
		this.field = field;
		this.field2 = field2;
		this.size = size;
		this.linkKey = linkKey;
		this.nullable = nullable;
		this.quickCode = quickCode;
		this.dataType = dataType;
		this.defaultValue = defaultValue;
		this.bool = bool;
		this.checklist = checklist;
		this.i = row;
		this.j = column;
	}

	private EditorBuilder owner;
	private final String field;
	private final String field2;
	private final int size;
	private final String linkKey;
	private final boolean nullable;
	private final String quickCode;
	private final String dataType;
	private final String defaultValue;
	private final boolean bool;
	private final String checklist;
	private final int i;
	private final int j;

	public final void keyPressed(KeyEvent e) {
		owner.owner.handleCellKey(e, owner.owner.editTable, this.field, this.field2, this.size, this.linkKey, this.nullable, this.quickCode, this.dataType, this.defaultValue, this.bool, this.checklist, i, j, owner.owner.editTexts, owner.owner.editCombos);
	}

	/**
	 * Releases are ignored; all key handling happens on press.
	 */
	public final void keyReleased(KeyEvent e) {
	}
}

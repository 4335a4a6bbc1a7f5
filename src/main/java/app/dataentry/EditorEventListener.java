/*
 * Forwards focus-in, focus-out and traverse events from one edit cell to the window's
 * handleCellEvent, together with that field's rules and the row and column fixed by EditorBuilder.
 * The editTexts and editCombos grids are read when the event arrives rather than when the listener
 * is built.
 */
package app.dataentry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** 編輯時事件接聽 */
final class EditorEventListener implements Listener {

	EditorEventListener(EditorBuilder editorBuilder, String field,String field2, int size, boolean nullable,String dataType,String defaultValue,boolean bool,String checklist,int row,int column) {
		this.owner = editorBuilder;
		this.field = field;
		this.field2 = field2;
		this.size = size;
		this.nullable = nullable;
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
	private final boolean nullable;
	private final String dataType;
	private final String defaultValue;
	private final boolean bool;
	private final String checklist;
	private final int i;
	private final int j;

	/**
	 * One instance is registered on both the Text and the combo of a cell, so events from either
	 * report the same row and column.
	 */
	public final void handleEvent(Event e) {
		owner.owner.handleCellEvent(e, owner.owner.editTable, this.field, this.field2, this.size, this.nullable, this.dataType, this.defaultValue, this.bool, this.checklist, i, j, owner.owner.editTexts, owner.owner.editCombos);
	}
}

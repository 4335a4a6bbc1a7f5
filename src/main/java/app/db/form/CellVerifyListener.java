/*
 * Filters typed input for one cell by passing each verify event, with the column's verifier rules
 * from the loader, to RecordEditorWindow.applyInputFilter.
 */
package app.db.form;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

// 文字驗証物件
final class CellVerifyListener implements VerifyListener {

	private TableEditorLoader parent; // 表格顯示物件

	// 宣告成員物件
	private final String pattern;

	// 建構子
	CellVerifyListener(TableEditorLoader parent, String rules) {
		this.parent = parent;
		this.pattern = rules;
	}

	// 驗證輸出字串資訊
	public final void verifyText(VerifyEvent evt) {
		RecordEditorWindow.applyInputFilter(evt, pattern);
	}
}

package app.order;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 訂單欄位表格填入監聽器。
 *
 * <p>將暫存的儲存格資料（fieldRows）
 * 填入訂單欄位表格 (fieldTable) 對應的 TableItem 進行顯示。</p>
 *
 * <p>每次自事件索引起填入 {@code owner.gapMedium} 列（不超過表格列數）。</p>
 *
 * @see PendingTableRedrawListener 處理待處理訂單表格的填入
 */
final class TableRedrawListener implements Listener {
	/** 父訂單編輯視窗，用以存取相關元件與資料 */
	private OrderEditWindow owner;

	/**
	 * 建構表格重繪監聽器。
	 *
	 * @param owner 父訂單編輯視窗
	 */
	TableRedrawListener(OrderEditWindow owner) {
		this.owner = owner;
	}

	/**
	 * 處理事件，將儲存格資料填入對應的 TableItem。
	 *
	 * <p>計算待填充的區間 [startIndex, endIndex)，
	 * 從起始索引起依序為每個 TableItem 設定文字內容。</p>
	 *
	 * @param evt 表格事件
	 */
	public final void handleEvent(Event evt) {
		final Widget item = evt.item; // 表格項目
		final int startIndex = evt.index; // 起始索引
		// e.g. index 30, gapMedium 10 and 35 items fill rows 30–34.
		final int endIndex = Math.min(startIndex + owner.gapMedium, owner.fieldTable.getItemCount()); // 結束索引（不超過總數）
		for (int index = startIndex; index < endIndex; index++) {
			TableItem tableItem = owner.fieldTable.getItem(index);
			// Unlike the other two fillers, this one has no empty check. fieldRows must cover
			// every item index in range, or get throws.
			tableItem.setText((String[]) owner.fieldRows.get(index)); // 設定該列的文字內容
		}
	}
}

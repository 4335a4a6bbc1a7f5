package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

public final class QueryState {
	Vector results;
	Vector rows;
	String value;
	boolean rowsReady;
	String label;
	Vector items;
	boolean itemsReady;
	Vector extras;
	boolean extrasReady;
	Vector selected;
	boolean confirmed;
	Vector codes;
	boolean codesReady;
	Vector details;
	boolean detailsReady;
	String text;

	public QueryState() {
		results = new Vector();
		rows = new Vector();
		value = "";
		rowsReady = false;
		label = "";
		items = new Vector();
		itemsReady = false;
		extras = new Vector();
		extrasReady = false;
		selected = new Vector();
		confirmed = false;
		codes = new Vector();
		codesReady = false;
		details = new Vector();
		detailsReady = false;
		text = "";
	}

	public final Vector getResults() {
		return results;
	}

	public final void addResult(String s) {
		results.addElement(s);
	}

	public final Vector getRows() {
		return rows;
	}

	public final void clearRows() {
		rowsReady = false;
		rows = new Vector();
	}

	public final String getValue() {
		return value;
	}

	public final boolean isRowsReady() {
		return rowsReady;
	}

	public final String getLabel() {
		return label;
	}

	public final Vector getItems() {
		return items;
	}

	public final boolean isItemsReady() {
		return itemsReady;
	}

	public final Vector getExtras() {
		return extras;
	}

	public final boolean isExtrasReady() {
		return extrasReady;
	}

	public final Vector getSelected() {
		return selected;
	}

	public final boolean isConfirmed() {
		return confirmed;
	}

	public final Vector getCodes() {
		return codes;
	}

	public final boolean isCodesReady() {
		return codesReady;
	}

	public final Vector getDetails() {
		return details;
	}

	public final boolean isDetailsReady() {
		return detailsReady;
	}

	public final String getText() {
		return text;
	}

	// the same values under the names their callers use
	// QuickSelectWindow: results
	public final void setResult(String s) { addResult(s); }
	public final Vector getSelectedValues() { return getResults(); }
	public final Vector getSelection() { return getResults(); }
	public final Vector getPickedValues() { return getResults(); }
	public final Vector getPickedRows() { return getResults(); }
	public final Vector getChoices() { return getResults(); }
	public final Vector getResultList() { return getResults(); }
	public final Vector takeValues() { return getResults(); }
	// DateTimePickerDialog: value
	public final String getPickedValue() { return getValue(); }
	public final String getPickedText() { return getValue(); }
	public final String getPickedDate() { return getValue(); }
	public final String getSelectedDate() { return getValue(); }
	public final String getSelectedDateTime() { return getValue(); }
	public final String getSelectedText() { return getValue(); }
	public final String getDateValue() { return getValue(); }
	public final String getResultText() { return getValue(); }
	public final String takeSelectedDate() { return getValue(); }
	public final String takeValue() { return getValue(); }
	// ConditionInputDialog: rows
	public final boolean hasResult() { return isRowsReady(); }
	public final boolean hasInput() { return isRowsReady(); }
	public final boolean isReady() { return isRowsReady(); }
	public final Vector getInputValues() { return getRows(); }
	public final Vector getResult() { return getRows(); }
	public final Vector getValues() { return getRows(); }
	public final Vector takeResults() { return getRows(); }
	public final void clear() { clearRows(); }
	public final void clearInput() { clearRows(); }
	public final void clearResult() { clearRows(); }
	public final void reset() { clearRows(); }
	public final void resetInput() { clearRows(); }
	public final void refresh() { clearRows(); }
	// ExtendedConditionInputDialog: extras
	public final boolean isConditionConfirmed() { return isExtrasReady(); }
	public final boolean isAccepted() { return isExtrasReady(); }
	public final boolean isLoggedIn() { return isExtrasReady(); }
	public final boolean hasSession() { return isExtrasReady(); }
	public final boolean isSessionValid() { return isExtrasReady(); }
	public final boolean isVerified() { return isExtrasReady(); }
	public final Vector getConditionRows() { return getExtras(); }
	public final Vector getConditionValues() { return getExtras(); }
	public final Vector getConditions() { return getExtras(); }
	public final Vector getEnteredColumns() { return getExtras(); }
	public final Vector getInputColumns() { return getExtras(); }
	public final Vector getInputKeys() { return getExtras(); }
	public final Vector getInputRows() { return getExtras(); }
	public final Vector getOperatorRows() { return getExtras(); }
	public final Vector getResultRows() { return getExtras(); }
	public final Vector getSelectedRows() { return getExtras(); }
	public final Vector getSessionData() { return getExtras(); }
	public final Vector getSessionRows() { return getExtras(); }
	// SearchDialog: selected, confirmed
	public final boolean isSearchConfirmed() { return isConfirmed(); }
	public final boolean isQueryConfirmed() { return isConfirmed(); }
	public final boolean isQueryReady() { return isConfirmed(); }
	public final boolean confirmSearch() { return isConfirmed(); }
	public final boolean isSearchAccepted() { return isConfirmed(); }
	public final boolean hasSearchInput() { return isConfirmed(); }
	public final boolean hasSearchFields() { return isConfirmed(); }
	public final boolean hasKeyIndexes() { return isConfirmed(); }
	public final Vector getSearchCondition() { return getSelected(); }
	public final Vector getSearchConditions() { return getSelected(); }
	public final Vector getSearchFields() { return getSelected(); }
	public final Vector getSearchFilter() { return getSelected(); }
	public final Vector getSearchInput() { return getSelected(); }
	public final Vector getSearchKeys() { return getSelected(); }
	public final Vector getQueryConditions() { return getSelected(); }
	public final Vector getQueryColumns() { return getSelected(); }
	public final Vector getKeyIndexes() { return getSelected(); }
	public final Vector searchKey() { return getSelected(); }
	// DataLoadTask: items
	public final boolean hasFilterColumns() { return isItemsReady(); }
	public final boolean hasKeyColumns() { return isItemsReady(); }
	public final boolean isDefaultValuesReady() { return isItemsReady(); }
	public final boolean isRangeConfirmed() { return isItemsReady(); }
	public final boolean isRangeAccepted() { return isItemsReady(); }
	public final boolean isRangeSelected() { return isItemsReady(); }
	public final boolean isReloadConfirmed() { return isItemsReady(); }
	public final boolean hasSortFields() { return isItemsReady(); }
	public final boolean confirmSort() { return isItemsReady(); }
	public final boolean hasKeySelection() { return isItemsReady(); }
	public final boolean isLoadConfirmed() { return isItemsReady(); }
	public final boolean showDialog() { return isItemsReady(); }
	public final Vector getFilterColumns() { return getItems(); }
	public final Vector getKeyColumns() { return getItems(); }
	public final Vector getKeyFields() { return getItems(); }
	public final Vector getDefaultValues() { return getItems(); }
	public final Vector getRangeKeys() { return getItems(); }
	public final Vector getRangeSelection() { return getItems(); }
	public final Vector getSelectedRange() { return getItems(); }
	public final Vector getReloadKeys() { return getItems(); }
	public final Vector getSortFields() { return getItems(); }
	public final Vector selectedSort() { return getItems(); }
	public final Vector getSelectedKey() { return getItems(); }
	public final Vector getLoadColumns() { return getItems(); }
	public final Vector getLoadConditions() { return getItems(); }
	public final Vector getQueryFilters() { return getItems(); }
	public final Vector getParams() { return getItems(); }
	// RecommendDialog (CheckItemPicker): codes
	public final boolean hasRecommendSelection() { return isCodesReady(); }
	public final boolean isRecommAvailable() { return isCodesReady(); }
	public final boolean hasRecommend() { return isCodesReady(); }
	public final Vector getRecommendSelection() { return getCodes(); }
	public final Vector getRecommRows() { return getCodes(); }
	public final Vector getRecommendRows() { return getCodes(); }
	// MenuComboDialog: details
	public final boolean hasProductSelection() { return isDetailsReady(); }
	public final boolean hasPrdOut() { return isDetailsReady(); }
	public final boolean isAvailable() { return isDetailsReady(); }
	public final Vector getProductSelection() { return getDetails(); }
	public final Vector getPrdOutRows() { return getDetails(); }
	// VirtualKeyboardDialog: text
	public final String getInputResult() { return getText(); }
	// the station the user logged in with (read through session by the order windows)
	public final String getStationId() { return DatabaseManager.config.getStationId(); }
}

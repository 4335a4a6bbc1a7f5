/*
 * Holds values passed between dialogs and listeners through DatabaseManager.queryState. Fields are
 * package-visible, so listeners in this package write them directly, while the public getters
 * expose them outside it. The listeners here append to results, replace selected, set confirmed
 * and read value. Every vector starts empty, every flag false, and every string as an empty
 * string.
 */
package app.menu;

import java.util.Vector;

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

	/**
	 * Returns the live vector itself, so a caller's later changes show up in this state.
	 */
	public final Vector getResults() {
		return results;
	}

	/**
	 * Appends without clearing; each row pick adds one entry per table column.
	 */
	public final void addResult(String s) {
		results.addElement(s);
	}

	public final Vector getRows() {
		return rows;
	}

	/**
	 * Replaces the vector instead of clearing it, so a caller still holding the old one keeps its
	 * contents; the ready flag is reset at the same time.
	 */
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
}

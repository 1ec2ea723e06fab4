/*
 * One entry within a category, holding its stats, count and source quotation item.
 */
package com.welvibex.app.bean;

import java.io.Serializable;

public class SwitchBoardItem implements Serializable {

	private static final long serialVersionUID = -1624588762871320374L;

	public final String id;
	public final String category;
	public final Stats stats;

	public QuotationItem source;

	public int count;

	public transient boolean expand;

	public SwitchBoardItem(String id, String category) {
		this.id = id;
		this.category = category;
		this.stats = new Stats();
	}

	/**
	 * Copies stats and count by value, but the new item refers to the same source object; expand
	 * is not copied and starts false.
	 */
	public SwitchBoardItem copy() {
		SwitchBoardItem item = new SwitchBoardItem(id, category);
		item.stats.set(stats);
		item.count = count;
		item.source = source;

		return item;
	}
}

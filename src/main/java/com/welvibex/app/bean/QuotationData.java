/*
 * The simplest quotation item: a single name that serves as both its id and its title.
 */
package com.welvibex.app.bean;

public class QuotationData extends QuotationItem {

	private static final long serialVersionUID = -4387131921150592847L;

	public final String name;

	public QuotationData(String name) {
		this.name = name;
	}

	@Override
	public int getType() {
		return TYPE_DATA;
	}

	@Override
	public String getId() {
		return name;
	}

	@Override
	public String getTitle() {
		return name;
	}
}

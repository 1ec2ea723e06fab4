/*
 * Quotation item for a group, whose config string serves as both its id and its title.
 */
package com.welvibex.app.bean;

public class QuotationGroup extends QuotationItem {

	private static final long serialVersionUID = 4883884440205343760L;

	public final String config;

	public QuotationGroup(String config) {
		this.config = config;
	}

	@Override
	public int getType() {
		return TYPE_GROUP;
	}

	@Override
	public String getId() {
		return config;
	}

	@Override
	public String getTitle() {
		return config;
	}
}

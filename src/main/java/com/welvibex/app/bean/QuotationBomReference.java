/*
 * A priced reference entry in a quotation, holding name, local and price and discount as doubles.
 */
package com.welvibex.app.bean;

public class QuotationBomReference extends QuotationItem {

	private static final long serialVersionUID = 7120327977165850305L;

	public final String id;
	public final String name;
	public final String local;

	public final double price;
	public final double discount;

	public QuotationBomReference(String id, String name, String local, double price, double discount) {
		this.id = id;
		this.name = name;
		this.local = local;

		this.price = price;
		this.discount = discount;
	}

	@Override
	public int getType() {
		return TYPE_BOM_REFERENCE;
	}

	/**
	 * Both getId and getTitle return the id field, so the title shows the raw id rather than the
	 * name.
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return id;
	}
}

/*
 * A BOM line of a quotation, holding config, reference, description, quantity and module count,
 * all fixed at construction.
 */
package com.welvibex.app.bean;

public class QuotationBom extends QuotationItem {

	private static final long serialVersionUID = -2285735606052841090L;

	public final String config;
	public final String reference;
	public final String description;
	public final int quantity;
	public final int module;

	public QuotationBom(String config, String reference, String description, int quantity, int module) {
		this.config = config;
		this.reference = reference;
		this.description = description;
		this.quantity = quantity;
		this.module = module;
	}

	@Override
	public int getType() {
		return TYPE_BOM;
	}

	/**
	 * The reference string serves as both id and title, so two BOM lines with the same reference
	 * report the same id.
	 */
	@Override
	public String getId() {
		return reference;
	}

	@Override
	public String getTitle() {
		return reference;
	}
}

/*
 * Pairs a BOM reference with a running count that starts at zero.
 */
package com.welvibex.app.bean;

public class SumItem {

	public QuotationBomReference reference;

	public int count;

	public SumItem(QuotationBomReference reference) {
		this.reference = reference;
	}

}

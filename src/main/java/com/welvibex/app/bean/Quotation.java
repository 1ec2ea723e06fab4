/*
 * Groups quotation items under one id, with a dirty flag and a dictionary of BOM references keyed
 * by string.
 */
package com.welvibex.app.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Quotation {

	public final String id;

	public boolean dirty;

	public final List<QuotationItem> data;

	public final List<QuotationItem> references;

	public final Map<String, QuotationBomReference> dictionary;

	public Quotation(String id) {
		this.id = id;

		data = new ArrayList<QuotationItem>();
		references = new ArrayList<QuotationItem>();
		// A linked map keeps insertion order, so iterating the dictionary yields references in the
		// order they were added.
		dictionary = new LinkedHashMap<String, QuotationBomReference>();
	}

}

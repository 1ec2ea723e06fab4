/*
 * Base of every quotation node kind: each subclass reports one TYPE_ constant plus an id and a
 * title, and nodes form a tree through parent and children.
 */
package com.welvibex.app.bean;

import java.io.Serializable;
import java.util.List;

public abstract class QuotationItem implements Serializable {

	/**
	 * The level constants give display depth: data at 0, category at 1, group at 2.
	 */
	public static final int LEVEL_DATA = 0;
	public static final int LEVEL_CATEGORY = 1;
	public static final int LEVEL_GROUP = 2;

	public static final int TYPE_DATA = 0;
	public static final int TYPE_GROUP = 1;
	public static final int TYPE_DEVICE = 2;
	public static final int TYPE_BOM = 3;
	public static final int TYPE_BOM_REFERENCE = 4;

	public static final String CATEGORY_ENCLOSURE = "Enclosure";
	public static final String CATEGORY_FUNCTIONAL_UNIT = "Functional Unit";
	public static final String CATEGORY_POWER_DISTRIBUTION = "Power Distribution";

	private static final long serialVersionUID = -1442213234396218689L;

	/**
	 * These view fields are transient, so after deserialization level is 0, expand is false and
	 * parent is null; only children survive, and any parent links must be rebuilt.
	 */
	public transient int level;
	public transient boolean expand;
	public transient QuotationItem parent;

	public List<QuotationItem> children;

	public abstract int getType();

	public abstract String getId();

	public abstract String getTitle();
}

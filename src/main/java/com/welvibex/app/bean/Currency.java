/*
 * Holds a currency as an immutable name and symbol pair; the currency table stores one such pair
 * per row.
 */
package com.welvibex.app.bean;

import java.io.Serializable;

public class Currency implements Serializable {

	private static final long serialVersionUID = 2335298791946546467L;

	public final String name;

	public final String symbol;

	public Currency(String name, String symbol) {
		this.name = name;
		this.symbol = symbol;
	}
}

/*
 * Module count and price totals that holders copy between each other with set.
 */
package com.welvibex.app.bean;

import java.io.Serializable;

public class Stats implements Serializable {

	private static final long serialVersionUID = -7000220724202849799L;

	private static final Stats EMPTY = new Stats();

	/**
	 * Both fields are transient, so a deserialized Stats comes back with module and price at zero.
	 */
	public transient int module;
	public transient double price;

	public void set(Stats stats) {
		this.module = stats.module;
		this.price = stats.price;
	}

	/**
	 * Copies from an instance that is never changed, which sets both fields to zero.
	 */
	public void reset() {
		set(EMPTY);
	}
}

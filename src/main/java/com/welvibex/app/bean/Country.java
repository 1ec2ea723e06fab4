/*
 * Holds one country record as four immutable strings that are set once in the constructor and can
 * be serialized with the object.
 */
package com.welvibex.app.bean;

import java.io.Serializable;

public class Country implements Serializable {

	private static final long serialVersionUID = 1686990137180548167L;

	public final String id;

	public final String key;
	public final String name;
	public final String data;

	public Country(String id, String key, String name, String data) {
		this.id = id;
		this.key = key;
		this.name = name;
		this.data = data;
	}

}

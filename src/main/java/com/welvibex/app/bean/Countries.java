/*
 * A list of Country entries under its own serializable type.
 */
package com.welvibex.app.bean;

import java.util.ArrayList;

public class Countries extends ArrayList<Country> {

	private static final long serialVersionUID = -2835662987436089053L;

}

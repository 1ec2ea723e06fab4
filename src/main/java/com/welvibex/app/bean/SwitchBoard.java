/*
 * One switchboard, with its own stats and its categories keyed by category id.
 */
package com.welvibex.app.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SwitchBoard implements Serializable {

	private static final long serialVersionUID = 4583221213861832523L;

	public final int id;
	public final Stats stats;

	public final Map<String, SwitchBoardCategory> children;

	public String name;

	public SwitchBoard(int id) {
		this.id = id;
		this.stats = new Stats();

		// A HashMap gives no iteration order, unlike the linked maps used for items and boards.
		children = new HashMap<String, SwitchBoardCategory>(4);
	}
}

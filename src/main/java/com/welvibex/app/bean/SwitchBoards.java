/*
 * The set of switchboards for one project, with overall stats and the id of the current board.
 */
package com.welvibex.app.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class SwitchBoards implements Serializable {

	private static final long serialVersionUID = -421176294770648944L;

	public final int project;
	public final Stats stats;

	public final Map<Integer, SwitchBoard> children;

	public int currentId;

	public SwitchBoards(int project) {
		this.project = project;
		this.stats = new Stats();

		// A linked map keeps boards in the order they were added.
		children = new LinkedHashMap<Integer, SwitchBoard>(2);
	}
}

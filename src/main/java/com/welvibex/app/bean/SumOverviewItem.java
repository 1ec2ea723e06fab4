/*
 * An overview row for a switchboard whose size and door values are the same constants for every
 * board passed in.
 */
package com.welvibex.app.bean;

public class SumOverviewItem {

	public final int width;
	public final int height;
	public final int depth;
	public final String door;
	public final SwitchBoard switchBoard;

	public SumOverviewItem(SwitchBoard switchBoard) {
		// Fixed default dimensions
		width = 600;
		height = 300;
		depth = 235;
		door = "Without";

		this.switchBoard = switchBoard;
	}

}

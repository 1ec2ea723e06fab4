/*
 * A switchboard category: its stats and its items keyed by id in insertion order, plus a
 * comparator that orders categories by a supplied index map.
 */
package com.welvibex.app.bean;

import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SwitchBoardCategory implements Serializable, Cloneable {

	private static final long serialVersionUID = 5450507518597781651L;

	public final String id;

	public final Stats stats;

	public final Map<String, SwitchBoardItem> children;

	public boolean expand;

	public SwitchBoardCategory(String id) {
		this.id = id;
		this.stats = new Stats();

		children = new LinkedHashMap<String, SwitchBoardItem>();
	}

	/**
	 * Builds a new category with copied stats and a copy of each item, keeping keys, order and
	 * null values; expand is not carried over and starts false.
	 */
	public SwitchBoardCategory copy() {
		SwitchBoardCategory category = new SwitchBoardCategory(id);
		category.stats.set(stats);

		SwitchBoardItem item = null;

		for (Map.Entry<String, SwitchBoardItem> entry : children.entrySet()) {
			item = entry.getValue();

			if (item != null) {
				item = item.copy();
			}

			category.children.put(entry.getKey(), item);
		}

		return category;
	}

	/**
	 * Orders categories by the integer mapped to their id; for example, with A→0 and B→1,
	 * compare(B, A) returns 1.
	 */
	public static class SwitchBoardCategoryComparator implements Comparator<SwitchBoardCategory> {

		private final Map<String, Integer> mIndexes;

		public SwitchBoardCategoryComparator(Map<String, Integer> indexes) {
			super();

			mIndexes = indexes;
		}

		@Override
		public int compare(SwitchBoardCategory lhs, SwitchBoardCategory rhs) {
			int i = getIndex(lhs);
			int j = getIndex(rhs);

			return i < j ? -1 : i > j ? 1 : 0;
		}

		private int getIndex(SwitchBoardCategory category) {
			if (category != null) {
				Integer value = mIndexes.get(category.id);

				if (value != null) {
					return value;
				}
			}

			// A null category or an id missing from the map gets -1, which sorts before any
			// category mapped to 0 or higher.
			return -1;
		}

	}

}

/*
 * Flattens sections into one list of DataEntry objects so that each section becomes a header entry
 * followed by its item entries. This gives a single index space, for example for a list view.
 */
package com.welvibex.core.bean;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The data sequence which maintain the sequence of the {@link DataEntry}.
 *
 * @see DataEntry
 * @see DataSection
 */
public class DataSequence<HeaderType, ItemType> extends
        ArrayList<DataEntry<HeaderType, ItemType>> {

    private static final long serialVersionUID = 1151175196410644239L;

    private DataSequence() {
    }

    /**
     * Returns null for a null collection. An empty section still yields its header. For sections
     * of sizes 2 and 0, the result is: header (section 0 of 2, index -1 of 2), item 0 of 2, item 1
     * of 2, then header (section 1 of 2, index -1 of 0).
     */
    public static <HeaderType, ItemType> DataSequence<HeaderType, ItemType> from(
            Collection<DataSection<HeaderType, ItemType>> sections) {
        if (sections == null) {
            return null;
        }
        final DataSequence<HeaderType, ItemType> sequence = new DataSequence<>();
        final DataEntry.Factory<HeaderType, ItemType> factory = new DataEntry.Factory<>();
        int dataGroupIndex = 0;
        final int dataGroupCount = sections.size();
        for (DataSection<HeaderType, ItemType> section : sections) {
            factory.section = section.getSection();
            factory.dataSectionState = new DataState(dataGroupIndex,
                    dataGroupCount);
            factory.dataCount = section.size();
            sequence.add(factory.newHeader());
            // Reset per section so item indexes restart at 0 inside each section.
            factory.dataIndex = 0;
            for (ItemType item : section) {
                sequence.add(factory.newItem(item));
                factory.dataIndex++;
            }
            dataGroupIndex++;
        }
        return sequence;
    }
}

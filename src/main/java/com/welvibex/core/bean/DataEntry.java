/*
 * Pairs a section value with either a header marker or one item, plus position data for the item
 * within its section and for the section within the sequence. Factory is stateful: the caller sets
 * section, dataCount, dataSectionState and dataIndex before each newHeader or newItem. Each entry
 * then gets a fresh DataState built from those fields.
 */
package com.welvibex.core.bean;

/**
 * The entry to encapsulate the data and section.
 *
 * @see DataSection
 * @see DataSequence
 */
public class DataEntry<HeaderType, ItemType> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * The caller owns these public fields and must update them between calls; the Factory does not
     * advance anything itself.
     */
    public static class Factory<HeaderType, ItemType> {

        public HeaderType section;
        public int dataIndex;
        public int dataCount;
        public DataState dataSectionState;

        /**
         * Headers get index -1 with the section's item count, so a header can tell how many items
         * follow it.
         */
        public DataEntry<HeaderType, ItemType> newHeader() {
            return create(TYPE_HEADER, null, -1);
        }

        public DataEntry<HeaderType, ItemType> newItem(ItemType item) {
            return create(TYPE_ITEM, item, dataIndex);
        }

        private DataEntry<HeaderType, ItemType> create(int type, ItemType item,
                int dataIndex) {
            // dataSectionState is passed by reference, so all entries made for one section share
            // one DataState object.
            return new DataEntry<>(type,
                    section,
                    item,
                    new DataState(dataIndex, dataCount),
                    dataSectionState);
        }
    }

    public final int type;
    public final HeaderType section;
    public final ItemType data;
    public final DataState dataState;
    public final DataState dataSectionState;

    DataEntry(int type, HeaderType section, ItemType data, DataState dataState,
            DataState dataSectionState) {
        this.type = type;
        this.data = data;
        this.section = section;
        this.dataState = dataState;
        this.dataSectionState = dataSectionState;
    }
}

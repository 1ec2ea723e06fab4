/*
 * Holds a list of items together with the header value for that group, which DataSequence.from
 * reads to build header entries.
 */
package com.welvibex.core.bean;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The data section.
 *
 * @see DataEntry
 * @see DataSequence
 */
public class DataSection<HeaderType, ItemType> extends ArrayList<ItemType> {

    private static final long serialVersionUID = 8924050019236614389L;

    private HeaderType mSection;

    public DataSection() {
    }

    public DataSection(int capacity) {
        super(capacity);
    }

    public DataSection(Collection<? extends ItemType> collection) {
        super(collection);
    }

    /**
     * Returns this so a section can be created and labelled in one expression.
     */
    public DataSection<HeaderType, ItemType> setSection(
            HeaderType section) {
        mSection = section;
        return this;
    }

    public HeaderType getSection() {
        return mSection;
    }
}

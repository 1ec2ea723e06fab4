package com.welvibex.core.bean;

/**
 * To associate an object with a count.
 */
public class Countable<Data> {
    public final Data data;
    public int count;

    /**
     * The count starts at 0, and callers update it directly.
     */
    public Countable(Data data) {
        this.data = data;
    }
}

/*
 * An index and a count for an entry's position; headers use index -1.
 */
package com.welvibex.core.bean;

/**
 * The state data.
 */
public class DataState {

    public int index;
    public int count;

    public DataState() {
    }

    public DataState(int index, int count) {
        this.index = index;
        this.count = count;
    }
}

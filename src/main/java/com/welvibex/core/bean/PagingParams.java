/*
 * Describes one page request: page size, zero-based page number, and the data already loaded.
 * Builder advances the page number as pages arrive, and carries the accumulated list forward. The
 * static merge helpers join that accumulated list with a newly fetched page.
 */
package com.welvibex.core.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The paging parameters.
 */
public class PagingParams<DataType> {

    public static class Builder<DataType> {

        private int pageSize;
        private int pageNumber;
        private List<DataType> original;

        public Builder(int pageSize) {
            this.pageSize = pageSize;
        }

        /**
         * Stores the list reference as given; no copy is made.
         */
        public Builder<DataType> set(int pageNumber, List<DataType> original) {
            this.pageNumber = pageNumber;
            this.original = original;
            return this;
        }

        /**
         * Back to page 0 with no accumulated data, for reloading from the start.
         */
        public Builder<DataType> reset() {
            return set(0, null);
        }

        /**
         * Moves to the next page and carries forward the data loaded so far, typically the result
         * of merge.
         */
        public Builder<DataType> increment(List<DataType> original) {
            return set(pageNumber + 1, original);
        }

        public PagingParams<DataType> create() {
            return new PagingParams<>(pageSize, pageNumber, original);
        }
    }

    /**
     * Null-safe form of isValid.
     */
    public static boolean isValid(PagingParams params) {
        return params != null && params.isValid();
    }

    /**
     * Creates the new data include the original data.
     */
    public static <DataType> List<DataType> merge(PagingParams<DataType> params,
            DataType[] data) {
        // A null params counts as no original data.
        return merge(params != null ? params.original : null, data);
    }

    /**
     * Creates the new data include the original data.
     */
    public static <DataType> List<DataType> merge(List<DataType> original, DataType[] data) {
        List<DataType> merged = null;
        if (original != null && !original.isEmpty()) {
            merged = new ArrayList<>();
            merged.addAll(0, original);
        }
        if (data != null && data.length != 0) {
            if (merged == null) {
                merged = new ArrayList<>();
            }
            Collections.addAll(merged, data);
        }
        return merged;
    }

    /**
     * Merge the current data with the previous data.
     */
    public static <DataType> List<DataType> merge(PagingParams<DataType> params,
            List<DataType> data) {
        // A null params counts as no original data.
        return merge(params != null ? params.original : null, data);
    }

    /**
     * Merge the current data with the previous data.
     */
    public static <DataType> List<DataType> merge(List<DataType> original, List<DataType> data) {
        List<DataType> merged = data;
        if (original != null && !original.isEmpty()) {
            if (merged == null) {
                merged = new ArrayList<>();
            }
            merged.addAll(0, original);
        }
        return merged;
    }

    public final int pageSize;

    /**
     * The current page index whose number starts from 0.
     */
    public final int pageNumber;

    /**
     * The original data.
     */
    public final List<DataType> original;

    public PagingParams(int pageSize, int pageNumber, List<DataType> original) {
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
        this.original = original;
    }

    /**
     * Only the page size is checked; page number and original are not.
     */
    public boolean isValid() {
        return pageSize > 0;
    }
}

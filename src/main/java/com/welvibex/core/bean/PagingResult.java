package com.welvibex.core.bean;

import java.util.List;

/**
 * The paging result.
 */
public class PagingResult<DataType, ProcessedType> {

    public static class SimplePagingResult<DataType> extends
            PagingResult<DataType, List<DataType>> {

        public SimplePagingResult(List<DataType> data, boolean more) {
            // The same list serves as both the original and the processed data.
            super(data, data, more);
        }
    }

    /**
     * Indicates whether there is more data in the list.
     */
    public final boolean more;

    /**
     * The original data.
     */
    public final List<DataType> original;

    /**
     * The processed data, such as data being converted, if any.
     */
    public final ProcessedType processed;

    public PagingResult(List<DataType> original, ProcessedType processed, boolean more) {
        this.more = more;
        this.original = original;
        this.processed = processed;
    }
}

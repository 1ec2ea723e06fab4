/*
 * Contract for adapters that hold a list of items; setData accepts arrays or lists and can skip
 * change notification.
 */
package com.welvibex.core.ui.adapter;

import java.util.List;

interface DataAdapterAware<Data> {
    void setData(Data[] data);

    void setData(Data[] data, boolean notifyDataSetChanged);

    void setData(List<? extends Data> data);

    void setData(List<? extends Data> data, boolean notifyDataSetChanged);

    List<? extends Data> getData();

    Data getItem(int position);

}

package com.welvibex.core.ui.widget;

/**
 * Contract for views that report refresh requests to a listener and can show or hide a refreshing
 * state.
 */
public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);
    void setRefreshing(boolean refreshing);

    public static interface OnRefreshListener {
        void onRefresh();
    }
}

/*
 * Contract for a view that switches between a loading indicator and a message, optionally offering
 * a retry that notifies the registered listener.
 */
package com.welvibex.core.ui.widget;

public interface LoadingLayout {

    public static interface OnRetryListener {
        void onRetry();
    }

    void showLoading();

    void showLoading(boolean showImageAndText);

    void showMessage(Object message);

    void showMessage(Object message, boolean retryEnabled);

    void setOnRetryListener(OnRetryListener listener);
}

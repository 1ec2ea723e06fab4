/*
 * Shows one modal loading dialog at a time, built from a layout resource, and dismisses it on
 * request. setTheme returns the helper so calls can be chained.
 */
package com.welvibex.core.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

public class LoadingDialogHelper {

    private int mTheme;

    private Dialog mDialog;

    public LoadingDialogHelper setTheme(int theme) {
        mTheme = theme;

        return this;
    }

    public void show(Context context, int layout, DialogInterface.OnCancelListener listener) {
        // A dialog left over from a previous show is closed first, so only one is ever tracked.
        dismiss();

        // Passing a listener is what makes the dialog cancellable by back or an outside touch;
        // with null it stays until dismiss.
        boolean cancelable = listener != null;

        // A theme of 0 falls back to the platform panel theme.
        mDialog = new Dialog(context, mTheme != 0 ? mTheme : android.R.style.Theme_Panel);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        mDialog.setOnCancelListener(listener);
        mDialog.setContentView(LayoutInflater.from(context).inflate(layout, null, false));
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}

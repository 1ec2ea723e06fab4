/*
 * Declares what a version-specific implementation must provide to configure, dispatch and apply
 * window insets to views, with insets passed as Object.
 */
package com.welvibex.core.ui.compat;

import android.view.View;
import android.view.ViewGroup;

public class ScreenInsetsCompat {
    interface ScreenInsetsCompatImpl {
        void configureApplyInsets(View view);

        void dispatchChildInsets(View child, Object insets);

        void applyMarginInsets(ViewGroup.MarginLayoutParams lp, Object insets);
    }
}

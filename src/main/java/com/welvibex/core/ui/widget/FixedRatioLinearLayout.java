/*
 * A LinearLayout that keeps a width:height ratio by passing its measure specs through a
 * FixedRatioLayoutDelegate before the normal linear measurement. Each constructor reads the ratio
 * attribute after the superclass constructor has run. Both setRatio overloads forward to the
 * delegate, which requests a new layout when the ratio actually changes.
 */
package com.welvibex.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FixedRatioLinearLayout extends LinearLayout implements FixedRatioLayoutAware {

    /**
     * Field initializers run after super() returns, so the delegate exists before any constructor
     * calls initialize on it.
     */
    private final FixedRatioLayoutDelegate mDelegate = new FixedRatioLayoutDelegate(this);

    public FixedRatioLinearLayout(Context context) {
        super(context);

        mDelegate.initialize(context, null);
    }

    public FixedRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDelegate.initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FixedRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mDelegate.initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mDelegate.initialize(context, attrs);
    }

    @Override
    public void setRatio(String ratioStr) throws IllegalArgumentException {
        mDelegate.setRatio(ratioStr);
    }

    @Override
    public void setRatio(float widthRatio, float heightRatio) {
        mDelegate.setRatio(widthRatio, heightRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The delegate must compute first, because super.onMeasure reads its results. Children are
        // then measured against the adjusted exact spec rather than the one passed in.
        mDelegate.computeMeasureSpec(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(mDelegate.getComputedWidthMeasureSpec(), mDelegate.getComputedHeightMeasureSpec());
    }
}

/*
 * A FrameLayout that caps its own height at a pixel maximum read from the android:maxHeight
 * attribute, applying the cap only when the parent offers an AT_MOST height.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welvibex.core.R;

public class MaxHeightLayout extends FrameLayout {
    private int mMaxHeight;

    public MaxHeightLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public MaxHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public MaxHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLayout, 0, 0);
        // Zero is the default when the attribute is absent, and it turns the cap off in onMeasure.
        mMaxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightLayout_android_maxHeight, 0);
        typedArray.recycle();
    }

    /**
     * With a maximum of 300 px, a parent spec of AT_MOST 500 becomes AT_MOST 300, while AT_MOST
     * 200 stays 200. EXACTLY and UNSPECIFIED specs pass through untouched, so a fixed or unbounded
     * height is never capped.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Clamp an AT_MOST height to the configured maximum.
        super.onMeasure(widthMeasureSpec, mMaxHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ?
                MeasureSpec.makeMeasureSpec(Math.min(mMaxHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.AT_MOST) :
                heightMeasureSpec);
    }
}

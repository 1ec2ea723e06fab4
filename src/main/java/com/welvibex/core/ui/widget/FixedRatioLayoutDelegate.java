/*
 * Keeps a width:height ratio for a host view and rewrites the measure specs it receives so that,
 * when exactly one dimension is exact, the other is derived from the ratio. The ratio comes from a
 * "w:h" string, either the FixedRatioLayout ratio attribute or a caller, or from two floats.
 * Changing it requests a new layout of the host. The host calls computeMeasureSpec at the start of
 * each measure pass and then reads the two computed specs, which hold only until the next call.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.welvibex.core.R;

class FixedRatioLayoutDelegate implements FixedRatioLayoutAware {

    private final View mView;

    private float mWidthRatio;

    private float mHeightRatio;

    private int mComputedWidthMeasureSpec;

    private int mComputedHeightMeasureSpec;

    FixedRatioLayoutDelegate(View view) {
        mView = view;
    }

    void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRatioLayout, 0, 0);

            if (a.hasValue(R.styleable.FixedRatioLayout_ratio)) {
                setRatio(a.getString(R.styleable.FixedRatioLayout_ratio));
            }

            a.recycle();
        }
    }

    @Override
    public void setRatio(String ratioStr) throws IllegalArgumentException {
        // A null or blank string sets the ratio to 0:0, which turns fixing off rather than
        // throwing.
        if (ratioStr == null || (ratioStr = ratioStr.trim()).length() == 0) {
            setRatio(0, 0);
            return;
        }

        // "16:9" splits into "16" and "9"; "16", "16:" and "1:2:3" all fail the two-part check and
        // throw.
        String[] parts = ratioStr.split(":");
        if (parts.length != 2) {
            throw new IllegalArgumentException("Illegal ratio string: " + ratioStr);
        }

        try {
            setRatio(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Illegal ratio string: " + ratioStr, e);
        }
    }

    @Override
    public void setRatio(float widthRatio, float heightRatio) {
        // Negative values are clamped to 0, so any negative side disables fixing instead of
        // producing a negative size.
        widthRatio = Math.max(widthRatio, 0);
        heightRatio = Math.max(heightRatio, 0);

        if (mWidthRatio != widthRatio || mHeightRatio != heightRatio) {
            // Only store and re-layout when fixing is enabled with the new or the old ratio
            if (isFixingEnabled(widthRatio, heightRatio) || isFixingEnabled(mWidthRatio, mHeightRatio)) {
                mWidthRatio = widthRatio;
                mHeightRatio = heightRatio;

                mView.requestLayout();
            }
        }
    }

    void computeMeasureSpec(int widthMeasureSpec, int heightMeasureSpec) {
        final float widthRatio = mWidthRatio;
        final float heightRatio = mHeightRatio;

        // Adjust measure specs
        if (isFixingEnabled(widthRatio, heightRatio)) {
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // Only one side exact: derive the other. With ratio 16:9 and an exact width of 320,
            // height is 320 * 9 / 16 = 180, truncated to an int; an AT_MOST height of 150 caps it
            // at 150. The result is always made EXACTLY.
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                int computedHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio);
                if (heightMode == MeasureSpec.AT_MOST) {
                    computedHeight = Math.min(computedHeight, MeasureSpec.getSize(heightMeasureSpec));
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(computedHeight, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                int computedWidth = (int) (MeasureSpec.getSize(heightMeasureSpec) * widthRatio / heightRatio);
                if (widthMode == MeasureSpec.AT_MOST) {
                    computedWidth = Math.min(computedWidth, MeasureSpec.getSize(widthMeasureSpec));
                }

                widthMeasureSpec = MeasureSpec.makeMeasureSpec(computedWidth, MeasureSpec.EXACTLY);
            }
        }

        // Stored on every call, including the unchanged path, so the getters always reflect the
        // latest measure pass.
        mComputedWidthMeasureSpec = widthMeasureSpec;
        mComputedHeightMeasureSpec = heightMeasureSpec;
    }

    int getComputedWidthMeasureSpec() {
        return mComputedWidthMeasureSpec;
    }

    int getComputedHeightMeasureSpec() {
        return mComputedHeightMeasureSpec;
    }

    /**
     * Both sides must be strictly positive; a single zero side means the ratio is ignored.
     */
    private static boolean isFixingEnabled(float widthRatio, float heightRatio) {
        return widthRatio > 0 && heightRatio > 0;
    }
}

/*
 * An ImageView that tints its image with a highlight colour only while it is both enabled and
 * checked. The colour comes from the highlightTint attribute or from setHighlightTint, which
 * builds a SRC_ATOP filter from it. On every drawable-state change the state is re-checked, and
 * the view's colour filter is set or cleared to match.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.welvibex.core.R;

public class HighlightImageView extends ImageView {

    /**
     * stateSetMatches requires every listed state to be present, so checked but disabled does not
     * count.
     */
    private static final int[] CHECKED_STATE = { android.R.attr.state_enabled, android.R.attr.state_checked };

    private int mHighlightTint;
    private ColorFilter mHighlightTintFilter;

    public HighlightImageView(Context context) {
        super(context);

        initialize(context, null);
    }

    public HighlightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public HighlightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HighlightImageView, 0, 0);

        if (a.hasValue(R.styleable.HighlightImageView_highlightTint)) {
            setHighlightTint(a.getColor(R.styleable.HighlightImageView_highlightTint, 0));
        }

        a.recycle();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Passing false means a view without a tint never touches a colour filter set by other
        // code.
        refreshTintFilter(false);
    }

    public void setHighlightTint(int color) {
        if (mHighlightTint != color) {
            mHighlightTint = color;
            // A colour of 0 means no filter, so setting 0 turns highlighting off.
            mHighlightTintFilter = color != 0 ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null;
            refreshTintFilter(true);
        }
    }

    private void refreshTintFilter(boolean forced) {
        // Forcing lets setHighlightTint clear a filter that is still applied after the tint was
        // reset to 0, when the stored filter is already null.
        if (forced || mHighlightTintFilter != null) {
            // When the view is enabled and checked it gets the tint; in any other state, or when
            // there is no filter, the colour filter is removed.
            if (StateSet.stateSetMatches(CHECKED_STATE, getDrawableState())) {
                setColorFilter(mHighlightTintFilter);
            } else {
                setColorFilter(null);
            }
        }
    }
}

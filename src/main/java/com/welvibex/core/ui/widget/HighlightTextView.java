/*
 * A TextView that tints its text paint with a highlight colour only while the view is both enabled
 * and checked. The colour comes from the highlightTint attribute or from setHighlightTint, which
 * turns it into a SRC_ATOP filter. Each drawable-state change re-evaluates the state and swaps the
 * paint's colour filter, redrawing only when it actually changes.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.TextView;

import com.welvibex.core.R;

public class HighlightTextView extends TextView {

    /**
     * Both states must be present for a match, so a disabled but checked view shows no highlight.
     */
    private static final int[] CHECKED_STATE = { android.R.attr.state_enabled, android.R.attr.state_checked };

    private int mHighlightTint;
    private ColorFilter mHighlightTintFilter;

    public HighlightTextView(Context context) {
        super(context);

        initialize(context, null);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HighlightTextView, 0, 0);

        if (a.hasValue(R.styleable.HighlightTextView_highlightTint)) {
            setHighlightTint(a.getColor(R.styleable.HighlightTextView_highlightTint, 0));
        }

        a.recycle();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Not forced, so views that have no tint leave the paint's filter alone on every state
        // change.
        refreshTintFilter(false);
    }

    public void setHighlightTint(int color) {
        if (mHighlightTint != color) {
            mHighlightTint = color;
            // A colour of 0 yields no filter, which removes any highlight.
            mHighlightTintFilter = color != 0 ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null;
            refreshTintFilter(true);
        }
    }

    private void refreshTintFilter(boolean forced) {
        // Forcing from setHighlightTint lets a reset to 0 clear a filter still on the paint, even
        // though the stored filter is now null.
        if (forced || mHighlightTintFilter != null) {
            ColorFilter cf = null;

            if (StateSet.stateSetMatches(CHECKED_STATE, getDrawableState())) {
                cf = mHighlightTintFilter;
            }

            Paint p = getPaint();

            // Identity comparison skips redundant invalidates on state changes that keep the same
            // filter. A call is needed when it differs, because changing the Paint alone does not
            // redraw the view.
            if (p.getColorFilter() != cf) {
                p.setColorFilter(cf);
                invalidate();
            }
        }
    }
}

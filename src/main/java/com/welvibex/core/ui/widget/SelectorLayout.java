/*
 * A LinearLayout that works as a pick-one control over its own children. A hierarchy listener
 * gives every added child the shared click listener, and taps on children drive expand, collapse
 * and setSelected. Each of these changes mExpanded or mSelected and then reapplies child
 * visibility through updateChildren. The selection is stored as a child view id, not as a
 * position.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * When collapsed, only the child whose id equals the selection is visible. When expanded, all
 * children are. A child without an id (0 or NO_ID) can never be selected.
 */
public class SelectorLayout extends LinearLayout {
    /**
     * The id of the selected child, or 0 when no child has a positive id.
     */
    private int mSelected;
    private boolean mExpanded;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // While collapsed, a tap on any child expands the layout. While expanded, tapping the
            // selected child collapses it, and tapping another child selects that child, which
            // also collapses.
            if (!mExpanded) {
                expand();
            } else {
                int id = view.getId();
                if (id == mSelected) {
                    collapse();
                } else {
                    setSelected(id);
                }
            }
        }
    };
    private final ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            child.setOnClickListener(mOnClickListener);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            child.setOnClickListener(null);
        }
    };

    public SelectorLayout(Context context) {
        super(context);
        initialize();
    }

    public SelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        // Registering here, before any child is added, means each child added afterwards,
        // including inflated ones, gets the click listener.
        setOnHierarchyChangeListener(mOnHierarchyChangeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts with the first child that has an id.
        setSelected(0);
    }

    public void setSelected(int id) {
        mExpanded = false;
        // Negative ids such as NO_ID are raised to 0, which matches no child and so falls back to
        // the first positive id.
        mSelected = findSelected(Math.max(id, 0));
        updateChildren();
    }

    public int getSelected() {
        return mSelected;
    }

    public void expand() {
        if (!mExpanded) {
            mExpanded = true;
            updateChildren();
        }
    }

    public void collapse() {
        if (mExpanded) {
            mExpanded = false;
            updateChildren();
        }
    }

    void updateChildren() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childId = child.getId();
            // The childId != 0 check keeps children without an id hidden while mSelected is 0.
            boolean selected = childId != 0 && childId == mSelected;
            child.setVisibility(mExpanded || selected ? VISIBLE : GONE);
        }
    }

    /**
     * Returns id if a child has it, else the first positive child id, else 0.
     */
    private int findSelected(int id) {
        // For example, with child ids -1, 5 and 7, findSelected(7) returns 7, while
        // findSelected(3) and findSelected(0) both return 5. With no positive ids it returns 0.
        int count = getChildCount(), selected = 0;
        for (int i = 0; i < count; i++) {
            int childId = getChildAt(i).getId();
            if (childId > 0) {
                if (childId == id) {
                    selected = id;
                    break;
                }
                if (selected == 0) {
                    selected = childId;
                }
            }
        }
        return selected;
    }
}

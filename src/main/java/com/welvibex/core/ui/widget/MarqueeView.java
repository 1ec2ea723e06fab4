/*
 * Shows adapter-supplied views as a horizontal carousel that wraps around. Each item is a fraction
 * of the view's width and is centred, so neighbours may peek in at the sides. scrollTo keeps the
 * scroll offset inside one lap of item width times item count. onScrollChanged turns that offset
 * into a scroll position, and populate then creates, binds, places or removes child views near it,
 * moving wrapped-around items by one lap so they sit beside the centre. Touches drag the offset
 * directly; on release, fling picks a target that setCurrentPosition reaches through the Scroller,
 * and computeScroll and completeScroll return the state to idle.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.welvibex.core.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "SameParameterValue"})
public class MarqueeView extends ViewGroup {

    // Scroll states reported to listeners through onScrollStateChanged; SETTLING means the
    // Scroller is animating toward mCurrentPosition.
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    // One entry per adapter index, in index order; an entry's view is null while the item is out
    // of range.
    private final List<Item> mItems = new ArrayList<>();
    private final PopulateHelper mPopulateHelper = new PopulateHelper();
    private final PopulateHelper mSettlingPopulateHelper = new PopulateHelper();
    // Switches to IDLE before calling populate because populate keeps out-of-range views while the
    // state is still SETTLING; in this order the same populate removes them.
    private final Runnable mEndScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(SCROLL_STATE_IDLE);
            populate(false);
        }
    };

    // Created on the first add; a listener added twice is called twice.
    private List<OnPositionChangeListener> mOnPositionChangeListeners;
    private MarqueeAdapter mAdapter;

    // mMaximumLoopingOffset is how many slots to the left of the centre an item may be moved by
    // one lap when layout positions are computed. mMinimumLoopingCount is the item count from
    // which setCurrentPosition scrolls across the wrap seam instead of back to the normalized
    // index. Both come from setSize.
    private int mMaximumLoopingOffset;
    private int mMinimumLoopingCount;
    private int mOffscreenLimit;
    private float mSize;
    // Width in pixels of one item and of one scroll step: measured width times mSize.
    private int mMeasuredSize;

    private int mItemWidthMeasureSpec;
    private int mItemHeightMeasureSpec;

    // mCurrentPosition is the selected index, normalized into 0..count-1 (0 when empty).
    // mScrollPosition is scroll x divided by item width, the centre slot that populate works
    // around.
    private int mCurrentPosition;
    private int mScrollPosition;

    // True from construction until the first onLayout; while set, populate adds views without
    // measuring or placing them, and setCurrentPosition only records the position and asks for a
    // layout.
    private boolean mDirty;

    private Scroller mScroller;

    // Pixel thresholds derived in initMotion from the dp constants below.
    private int mCloseEnough;
    private int mTouchSlop;
    private int mFlingDistance;

    private int mMinimumVelocity;
    private int mMaximumVelocity;

    // mInitialMotionX is where the gesture went down; mLastMotionX is the x that the next drag
    // step is measured from.
    private boolean mDragging;
    private float mInitialMotionX;
    private float mLastMotionX;

    private static final int INVALID_POINTER = -1;
    // A pointer id, not an index, so it stays valid while other pointers go down or up;
    // INVALID_POINTER between gestures.
    private int mActivePointer;

    private VelocityTracker mVelocityTracker;

    private int mScrollState;

    // Values are in dp (velocity in dp per second), except MAX_SETTLE_DURATION, which is in
    // milliseconds.
    private static final int MIN_DISTANCE_FLING = 25;
    private static final int MIN_VELOCITY_FLING = 400;
    private static final int CLOSE_ENOUGH = 2;
    private static final int MAX_SETTLE_DURATION = 600;

    // Both callbacks end in onDataSetChanged, which reads mAdapter; setAdapter unregisters the old
    // adapter before swapping it.
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };


    public MarqueeView(Context context) {
        super(context);

        initialize(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    // mDirty is set before initStyleable because setSize and setOffscreenLimit call into
    // setCurrentPosition and populate, which then only record state; with no adapter yet, populate
    // does nothing.
    private void initialize(Context context, AttributeSet attrs) {
        mDirty = true;

        // The quintic ease-out makes a settle fast at first and slow near the target.
        mScroller = new Scroller(context, QuintInterpolator.getInstance());

        setFocusable(true);

        // Children get the first chance at focus; the view itself takes focus only when no child
        // does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

        initMotion(context);

        initStyleable(context, attrs);
    }

    // Converts the dp constants to pixels for this screen: at density 2 that gives 4 px
    // close-enough, 50 px minimum fling distance and 800 px/s minimum fling velocity.
    private void initMotion(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        mCloseEnough = (int) (CLOSE_ENOUGH * density);
        mFlingDistance = (int) (MIN_DISTANCE_FLING * density);
        mMinimumVelocity = (int) (MIN_VELOCITY_FLING * density);
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mActivePointer = INVALID_POINTER;
    }

    // Defaults are full-width items and one offscreen item per side.
    private void initStyleable(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView, 0, 0);
        setSize(attributes.getFloat(R.styleable.MarqueeView_size, 1.0f));
        setOffscreenLimit(attributes.getInteger(R.styleable.MarqueeView_offscreenLimit, 1));
        attributes.recycle();
    }

    // Swapping adapters drops all items and their views and resets the selection to 0 before the
    // new adapter is observed and read.
    public void setAdapter(MarqueeAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            destroyItems(0);
            setCurrentPosition(0);
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            onDataSetChanged();
        }
    }

    public MarqueeAdapter getAdapter() {
        return mAdapter;
    }

    // mSize starts at 0, so the first call always passes the change test. count is how many item
    // widths fit in the view, rounded up: size 1.0 gives count 1, looping count 2, offset 0; size
    // 0.6 gives count 2, looping count 3, offset 1.
    public void setSize(float size) {
        // it must be 50% to 100%
        size = Math.max(Math.min(size, 1.0f), 0.5f);

        if (mSize != size) {
            int count = (int) Math.ceil(1 / size);

            mSize = size;
            // During construction the measured width is 0, so this is 0 until onMeasure recomputes
            // it.
            mMeasuredSize = (int) (getMeasuredWidth() * size);
            mMinimumLoopingCount = count + 1;
            mMaximumLoopingOffset = (int) Math.ceil((count - 1) / 2.0f);

            // Applied again without animation so the scroll offset matches the new item width.
            setCurrentPosition(mCurrentPosition, false);
        }
    }

    /**
     * Sets offscreen limit (at least 1).
     * It does not affect mMaximumLoopingOffset.
     *
     * @param offscreenLimit the number of items kept on each side
     */
    public void setOffscreenLimit(int offscreenLimit) {
        offscreenLimit = Math.max(offscreenLimit, 1);

        if (mOffscreenLimit != offscreenLimit) {
            mOffscreenLimit = offscreenLimit;

            populate(false);
        }
    }

    // With mCurrentPosition at count-1 this asks for count, which setCurrentPosition wraps to 0
    // while scrolling forward across the seam when there are at least mMinimumLoopingCount items.
    public void nextPosition() {
        setCurrentPosition(mCurrentPosition + 1);
    }

    // From 0 this asks for -1, which normalizes to count-1 and, with enough items, scrolls left to
    // x = -width for scrollTo to wrap.
    public void previousPosition() {
        setCurrentPosition(mCurrentPosition - 1);
    }

    public void setCurrentPosition(int position) {
        setCurrentPosition(position, true);
    }

    public void setCurrentPosition(int position, boolean smoothScroll) {
        setCurrentPosition(position, smoothScroll, 0);
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void addOnPositionChangeListener(OnPositionChangeListener listener) {
        if (listener != null) {
            if (mOnPositionChangeListeners == null) {
                mOnPositionChangeListeners = new ArrayList<>(2);
            }

            mOnPositionChangeListeners.add(listener);
        }
    }

    public void removeOnPositionChangeListener(OnPositionChangeListener listener) {
        if (listener != null && mOnPositionChangeListeners != null) {
            mOnPositionChangeListeners.remove(listener);
        }
    }

    // Requires a non-null adapter. Items above the new count are removed with their views, and new
    // indices are appended without views; populate then creates what is in range and binds the
    // kept views again.
    protected void onDataSetChanged() {
        int count = mAdapter.getItemCount();

        destroyItems(count);
        instantiateItems(count);

        setCurrentPosition(mCurrentPosition, false);
        populate(true);
    }

    // Appends entries for the indices from the current size up to count-1; each view stays null
    // until populate finds its item in range.
    private void instantiateItems(int count) {
        for (int index = mItems.size(); index < count; index++) {
            Item item = new Item();
            item.adapterPosition = index;

            mItems.add(item);
        }
    }

    // Walks from the end down to count so that removing by index never shifts entries still to be
    // visited; count 0 removes everything.
    private void destroyItems(int count) {
        for (int index = mItems.size() - 1; index >= count; index--) {
            Item item = mItems.get(index);

            mItems.remove(index);

            if (item.view != null) {
                removeView(item.view);
            }
        }
    }

    // Items are measured exactly at mMeasuredSize wide and at this view's full height: a 1080 px
    // view at size 0.8 gives 864 px items.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mMeasuredSize = (int) (getMeasuredWidth() * mSize);
        mItemWidthMeasureSpec = MeasureSpec.makeMeasureSpec(mMeasuredSize, MeasureSpec.EXACTLY);
        mItemHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

        for (Item item : mItems) {
            measure(item);
        }
    }

    // Each existing child gets a full layout from its layoutPosition. The first pass then clears
    // mDirty and jumps to mCurrentPosition, since mMeasuredSize was not known before.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (Item item : mItems) {
            layout(item, true);
        }

        if (mDirty) {
            mDirty = false;

            setCurrentPosition(mCurrentPosition, false);
        }
    }

    // After a resize the old scroll offset is in old item widths, so the current position is
    // applied again without animation; this is skipped before the first layout, which does it
    // itself.
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!mDirty) {
            setCurrentPosition(mCurrentPosition, false);
        }
    }

    // For each item, layoutPosition is computed with mMaximumLoopingOffset, while keeping the item
    // at all uses the larger of that and mOffscreenLimit. An item in range without a view gets one
    // created, bound with its index and added; during SETTLING this happens only if the item is
    // also in range of the target mCurrentPosition, so items merely passed over are not built. An
    // item in range with a view is rebound when rebind is set and, when not dirty, shifted to its
    // slot. Out of range, the view is removed unless settling.
    private void populate(boolean rebind) {
        if (mAdapter != null) {
            boolean dirty = mDirty;
            boolean settling = mScrollState == SCROLL_STATE_SETTLING;

            int count = mItems.size();
            int offscreenLimit = Math.max(mOffscreenLimit, mMaximumLoopingOffset);

            for (int index = 0; index < count; index++) {
                Item item = mItems.get(index);
                item.layoutPosition = computeLayoutPosition(index, mScrollPosition, mMaximumLoopingOffset, count);

                if (computeLayoutValid(index, mScrollPosition, offscreenLimit, count)) {
                    if (item.view == null) {
                        boolean valid = true;

                        if (settling) {
                            valid = computeLayoutValid(index, mCurrentPosition, offscreenLimit, count);
                        }

                        if (valid) {
                            item.view = mAdapter.onCreateView(this);
                            mAdapter.onBindView(item.view, index);
                            // Index 0 puts a new view first in drawing order, under those already
                            // present.
                            addView(item.view, 0);

                            // While dirty, the coming onLayout measures and places the view.
                            if (!dirty) {
                                measure(item);
                                layout(item, true);
                            }
                        }
                    } else {
                        if (rebind) {
                            mAdapter.onBindView(item.view, index);
                        }

                        if (!dirty) {
                            layout(item, false);
                        }
                    }
                } else {
                    if (!settling && item.view != null) {
                        removeView(item.view);
                        item.view = null;
                    }
                }
            }
        }
    }

    private void measure(Item item) {
        if (item.view != null) {
            item.view.measure(mItemWidthMeasureSpec, mItemHeightMeasureSpec);
        }
    }

    // left centres the item: with a 1000 px view and 800 px items the padding is 100, so slot 0
    // spans 100..900 and slot -1 spans -700..100. init does a full layout; otherwise only a
    // horizontal offset is applied, and only when the left edge has moved.
    private void layout(Item item, boolean init) {
        if (item.view != null) {
            int width = mMeasuredSize;
            int left = item.layoutPosition * width + (getWidth() - width) / 2;

            if (init) {
                item.view.layout(left, 0, left + width, item.view.getMeasuredHeight());
            } else {
                if (left != item.view.getLeft()) {
                    item.view.offsetLeftAndRight(left - item.view.getLeft());
                    item.view.invalidate();
                }
            }
        }
    }

    // True when the item, after any wrapping, lies within threshold slots of center. With count 5,
    // center 4 and threshold 1, index 0 maps to 5 and is in range, while index 1 maps to 6 and is
    // not.
    private boolean computeLayoutValid(int adapterPosition, int center, int threshold, int count) {
        int result = computeLayoutPosition(adapterPosition, center, threshold, count);
        return Math.abs(result - center) <= threshold;
    }

    // Moves an index by one lap (count) when that brings it into min..max; max allows one extra
    // slot on the right. With count 5, center 0 and threshold 1, min is -1 and max is 2, so index
    // 4 becomes -1 and index 3 stays 3. With threshold 0 and center 0, index 4 stays 4 because -1
    // is below min.
    private int computeLayoutPosition(int adapterPosition, int center, int threshold, int count) {
        int adjustPosition = adapterPosition;

        int min = center - threshold;
        int max = center + threshold + 1;

        if (adapterPosition < min) {
            int targetValue = adapterPosition + count;

            if (targetValue <= max) {
                adjustPosition = targetValue;
            }
        } else if (adapterPosition > max) {
            int targetValue = adapterPosition - count;

            if (targetValue >= min) {
                adjustPosition = targetValue;
            }
        }

        return adjustPosition;
    }


    // Takes the gesture from children once horizontal movement passes the touch slop, or at once
    // on a down that lands mid-settle.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mDragging = false;
            mActivePointer = INVALID_POINTER;

            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }

            return false;
        }

        // Once dragging, every further event is intercepted.
        if (action != MotionEvent.ACTION_DOWN && mDragging) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = mLastMotionX = event.getX();
                mActivePointer = MotionEventCompat.getPointerId(event, 0);

                // Brings the Scroller up to the present so the remaining distance is current.
                mScroller.computeScrollOffset();

                // A settle that is done, or within mCloseEnough pixels of its end, is finished at
                // once and the down is not intercepted; otherwise the running settle is caught and
                // turned into a drag.
                if (mScroller.isFinished() || Math.abs(mScroller.getFinalX() - mScroller.getCurrX()) <= mCloseEnough) {
                    completeScroll(false);

                    mDragging = false;
                } else {
                    mScroller.abortAnimation();
                    mDragging = true;

                    populate(false);
                    setScrollState(SCROLL_STATE_DRAGGING);
                    requestParentDisallowInterceptTouchEvent(true);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                final int activePointerId = mActivePointer;

                if (activePointerId != INVALID_POINTER) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float dx = x - mLastMotionX;
                    final float xDiff = Math.abs(dx);

                    if (xDiff > mTouchSlop) {
                        mDragging = true;
                        // Moves the reference point by exactly the slop in the drag's direction,
                        // so only movement beyond the slop scrolls the content and there is no
                        // jump of the whole slop.
                        mLastMotionX = dx > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX - mTouchSlop;

                        setScrollState(SCROLL_STATE_DRAGGING);
                        requestParentDisallowInterceptTouchEvent(true);
                    }

                    if (mDragging) {
                        performDrag(x);
                    }
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);

                break;
        }

        // The tracker is fed here too, so a drag started during interception already has velocity
        // samples when onTouchEvent handles the up.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        return mDragging;
    }

    // Handles the gesture once this view owns it; after the edge and empty checks it returns true
    // so the rest of the gesture keeps arriving here.
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }

        if (mItems.size() == 0) {
            // Nothing to present or scroll; nothing to touch.
            return false;
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);

        final int action = event.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stops the Scroller so computeScroll no longer moves the offset; the content
                // stays where it is.
                mScroller.abortAnimation();

                populate(false);

                mInitialMotionX = mLastMotionX = event.getX();
                mActivePointer = MotionEventCompat.getPointerId(event, 0);

                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointer);
                    final float x = MotionEventCompat.getX(event, pointerIndex);
                    final float xDiff = Math.abs(x - mLastMotionX);

                    if (xDiff > mTouchSlop) {
                        mDragging = true;
                        // Same slop adjustment as in interception, with the direction taken from
                        // the start of the gesture.
                        mLastMotionX = x - mInitialMotionX > 0 ? mInitialMotionX + mTouchSlop : mInitialMotionX - mTouchSlop;

                        setScrollState(SCROLL_STATE_DRAGGING);
                        requestParentDisallowInterceptTouchEvent(true);
                    }
                }

                if (mDragging) {
                    final int activePointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointer);
                    final float x = MotionEventCompat.getX(event, activePointerIndex);

                    performDrag(x);
                }

                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    final VelocityTracker velocityTracker = mVelocityTracker;

                    // Velocity in pixels per second, capped at the system's maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                    int initialVelocity = (int) VelocityTrackerCompat.getXVelocity(velocityTracker, mActivePointer);
                    // Total finger travel since the down; fling uses it together with velocity to
                    // tell a fling from a slow release.
                    int totalDelta = (int) (mLastMotionX - mInitialMotionX);

                    fling(initialVelocity, totalDelta);

                    mActivePointer = INVALID_POINTER;

                    endDrag();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag settles back to the selected index.
                    setCurrentPosition(mCurrentPosition, true);

                    mActivePointer = INVALID_POINTER;

                    endDrag();
                }

                break;
            // After a possible pointer switch, the reference x is taken from whichever pointer is
            // now active so the next step does not jump.
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                mLastMotionX = MotionEventCompat.getX(event, MotionEventCompat.findPointerIndex(event, mActivePointer));

                break;
            // The newest pointer takes over the drag from its own x.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(event);
                mLastMotionX = MotionEventCompat.getX(event, index);
                mActivePointer = MotionEventCompat.getPointerId(event, index);

                break;
            }
        }

        return true;
    }

    // When the lifted pointer was the active one, the other of the first two pointers takes over,
    // and the tracker is cleared so samples from the old pointer do not skew the velocity.
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

        if (pointerId == mActivePointer) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

            mLastMotionX = MotionEventCompat.getX(ev, newPointerIndex);
            mActivePointer = MotionEventCompat.getPointerId(ev, newPointerIndex);

            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    // A finger moving right gives a negative delta and a smaller scroll x, so the content follows
    // the finger; scrollTo wraps the result.
    private void performDrag(float x) {
        float deltaX = mLastMotionX - x;
        mLastMotionX = x;
        float oldScrollX = getScrollX();
        float scrollX = oldScrollX + deltaX;

        scrollTo((int) scrollX, getScrollY());
    }

    private void endDrag() {
        mDragging = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    // A long, fast release goes by direction: leftward (negative) velocity targets one past
    // mScrollPosition, rightward velocity targets mScrollPosition. Otherwise the nearer item wins:
    // with 800 px items, scroll x 1900 gives position 2 and offset 300, so the target is 2; scroll
    // x 2100 gives offset 500, which is over half, so the target is 3.
    private void fling(int velocity, int totalDeltaX) {
        boolean nextPosition = false;

        int viewWidth = mMeasuredSize;
        int itemCount = mItems.size();
        int scrollX = getScrollX();

        if (viewWidth > 0 && itemCount > 0) {
            if (Math.abs(totalDeltaX) > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
                nextPosition = velocity < 0;
            } else {
                int offsetPixels = scrollX % viewWidth;

                nextPosition = offsetPixels > viewWidth / 2;
            }

            int targetPosition = mScrollPosition;

            if (nextPosition) {
                targetPosition += 1;
            }

            // A target equal to count (for example 5 with five items) normalizes to 0; with enough
            // items the scroll continues forward across the seam.
            setCurrentPosition(targetPosition, true, velocity);
        }
    }

    private void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();

        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    // Each frame moves to the Scroller's x; the frame that finishes the Scroller also ends the
    // settle, and the switch to idle is posted to the next animation frame.
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();

            scrollTo(x, getScrollY());

            postInvalidate();

            if (mScroller.isFinished()) {
                completeScroll(true);
            }
        }
    }

    // Keeps the scroll x within 0 to width times count. With five 800 px items the range is 4000:
    // x 4200 becomes 200 and x -300 becomes 3700, so dragging left of the first item shows the
    // last. With no width, or with at most one item, x is pinned to 0.
    @Override
    public void scrollTo(int x, int y) {
        int width = mMeasuredSize;
        int count = mItems.size();

        if (width == 0 || count <= 1) {
            super.scrollTo(0, y);
        } else {
            int scrollRange = width * count;
            int scrollPosition = Math.abs(x) % scrollRange;

            if (x >= 0) {
                super.scrollTo(scrollPosition, y);
            } else {
                super.scrollTo(scrollRange - scrollPosition, y);
            }
        }
    }

    // Listeners get the integer slot and the fraction of an item past it on every change: l 1900
    // with 800 px items gives position 2, offset 0.375 and 300 pixels. Crossing into a new slot
    // moves the populate centre.
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        int width = mMeasuredSize;

        if (width > 0) {
            int position = l / width;
            dispatchScrolled(position, (float) (l % width) / width, l % width);

            if (mScrollPosition != position) {
                mScrollPosition = position;

                populate(false);
            }
        }
    }

    // Listeners hear only real changes of state.
    private void setScrollState(int newState) {
        if (mScrollState != newState) {
            mScrollState = newState;
            dispatchScrollStateChanged(newState);
        }
    }

    // Acts only while settling: it jumps the Scroller to its end, scrolls there if not already
    // there, then idles and repopulates through mEndScrollRunnable. That runnable is posted to the
    // next animation frame when postEvents is true and run at once otherwise.
    private void completeScroll(boolean postEvents) {
        boolean needsPopulate = mScrollState == SCROLL_STATE_SETTLING;

        if (needsPopulate) {
            mScroller.abortAnimation();

            int oldX = getScrollX();
            int x = mScroller.getCurrX();

            if (x != oldX) {
                scrollTo(x, getScrollY());
            }

            if (postEvents) {
                ViewCompat.postOnAnimation(this, mEndScrollRunnable);
            } else {
                mEndScrollRunnable.run();
            }
        }
    }

    // Normalizes position into 0..count-1, so -1 with five items gives 4. With at least
    // mMinimumLoopingCount items the raw position is the scroll target, so -1 scrolls to x =
    // -width and scrollTo wraps it, keeping the motion continuous across the seam; with fewer
    // items the scroll goes to the normalized index. onSelected fires only when the normalized
    // index changes.
    private void setCurrentPosition(int position, boolean smoothScroll, int velocity) {
        int count = mItems.size();
        int current = count != 0 ? position % count : 0;

        if (current < 0) {
            current += count;
        }

        int targetPosition = count < mMinimumLoopingCount ? current : position;

        if (mCurrentPosition != current) {
            mCurrentPosition = current;
            dispatchSelected(current);
        }

        // Before the first layout the item width is unknown, so only the centre is recorded, and
        // onLayout applies the position again.
        if (mDirty) {
            mScrollPosition = current;

            populate(false);
            requestLayout();
        } else {
            int oldX = getScrollX();
            int x = targetPosition * mMeasuredSize;
            int dx = x - oldX;

            // A jump first ends any settle, then scrolls, repopulates and goes idle.
            if (dx == 0 || !smoothScroll) {
                mScrollPosition = current;

                completeScroll(false);

                scrollTo(x, getScrollY());
                populate(false);
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                setScrollState(SCROLL_STATE_SETTLING);

                // A velocity of 0, as from programmatic calls, selects the distance-based
                // duration.
                mScroller.startScroll(oldX, getScrollY(), dx, 0, computeDuration(dx, velocity));
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    private void dispatchScrolled(int position, float offset, int offsetPixels) {
        if (mOnPositionChangeListeners != null) {
            for (OnPositionChangeListener listener : mOnPositionChangeListeners) {
                listener.onScrolled(position, offset, offsetPixels);
            }
        }
    }

    private void dispatchSelected(int position) {
        if (mOnPositionChangeListeners != null) {
            for (OnPositionChangeListener listener : mOnPositionChangeListeners) {
                listener.onSelected(position);
            }
        }
    }

    private void dispatchScrollStateChanged(int state) {
        if (mOnPositionChangeListeners != null) {
            for (OnPositionChangeListener listener : mOnPositionChangeListeners) {
                listener.onScrollStateChanged(state);
            }
        }
    }

    // Returns a duration in ms. With a velocity, a distance of about 0.38 to 0.62 view widths, set
    // by distanceRatio, is divided by the speed and multiplied by four: a 1000 px view, dx 800 and
    // 8000 px/s give a distance of about 570, then 570/8000 = 0.071 s, rounded to 71 ms, times 4
    // gives 284 ms. Without a velocity it is 100 ms per item width moved plus 100, so one item
    // gives 200 ms. Every result is capped at 600 ms.
    private int computeDuration(int dx, int initialVelocity) {
        int duration = 0;

        final int width = getWidth();
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(dx) / width);
        final float distance = (width + width * distanceInfluenceForSnapDuration(distanceRatio)) / 2.0f;

        initialVelocity = Math.abs(initialVelocity);

        if (initialVelocity > 0) {
            duration = 4 * Math.round(1000 * Math.abs(distance / initialVelocity));
        } else {
            int viewSize = mMeasuredSize;

            if (viewSize > 0) {
                float offset = ((float) Math.abs(dx) / mMeasuredSize) + 1;
                duration = (int) (100 * offset);
            }
        }

        duration = Math.min(duration, MAX_SETTLE_DURATION);

        return duration;
    }

    // Maps 0..1 to sin((f - 0.5) * 0.15π), about -0.233 to 0.233, so longer moves get a slightly
    // larger snap distance.
    private static float distanceInfluenceForSnapDuration(float f) {
        f -= 0.5f;
        f *= 0.3f * Math.PI / 2.0f;

        return (float) Math.sin(f);
    }


    // Supplies the items; notifyDataSetChanged reaches the onDataSetChanged of each registered
    // MarqueeView. onCreateView is called whenever an item without a view comes into range, and
    // onBindView gets the adapter index at creation and on each rebind.
    public static abstract class MarqueeAdapter {

        private final DataSetObservable mDataSetObservable = new DataSetObservable();

        public void registerDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
        }

        public void notifyDataSetChanged() {
            mDataSetObservable.notifyChanged();
        }

        public abstract int getItemCount();

        public abstract View onCreateView(ViewGroup parent);

        public abstract void onBindView(View itemView, int adapterPosition);

    }


    // onScrolled gives the slot under the scroll x and the fraction past it, onSelected gives the
    // normalized index, and onScrollStateChanged gives one of the SCROLL_STATE constants.
    public interface OnPositionChangeListener {

        void onScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onSelected(int position);

        void onScrollStateChanged(int state);

    }


    // adapterPosition is the index; layoutPosition is the slot the view is placed in, which
    // differs from the index by the item count when the item is wrapped; view is null while the
    // item is out of range.
    private static class Item {
        View view;
        int adapterPosition;
        int layoutPosition;
    }

    private static class PopulateHelper {
        private int mStartPosition;
        private int mEndPosition;
        private int mLoopingStartPosition;
        private int mLoopingEndPosition;
        private int mCount;

        boolean valid;
        int layoutPosition;

        PopulateHelper set(int center, int count, int threshold) {
            int start = center - threshold;
            int end = center + threshold;

            mCount = count;
            mStartPosition = start;
            mEndPosition = end;
            mLoopingStartPosition = start + count;
            mLoopingEndPosition = end - count;

            return this;
        }

        void compute(int adapterPosition) {
            if (adapterPosition >= mStartPosition && adapterPosition <= mEndPosition) {
                valid = true;
                layoutPosition = adapterPosition;
            } else if (adapterPosition >= mLoopingStartPosition) {
                valid = true;
                layoutPosition = adapterPosition - mCount;
            } else if (adapterPosition <= mLoopingEndPosition) {
                valid = true;
                layoutPosition = adapterPosition + mCount;
            } else {
                valid = false;
                layoutPosition = adapterPosition;
            }
        }
    }

    // Quintic ease-out (t-1)^5 + 1: 0 at 0, 1 at 1, and already 0.96875 at 0.5; a single stateless
    // instance is shared.
    public static class QuintInterpolator implements Interpolator {
        private static final QuintInterpolator INSTANCE = new QuintInterpolator();

        public static QuintInterpolator getInstance() {
            return INSTANCE;
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    }

}

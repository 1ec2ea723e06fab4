/*
 * A horizontally scrolling row of tabs with a sliding underline indicator, driven by a
 * TabStripAdapter. The strip wraps one RootLayout that holds the tab views and draws the
 * indicator. setAdapter installs the strip's callback on the adapter, and the adapter then calls
 * back to rebuild the tabs, mark the selected tab, or move the indicator and the scroll position.
 * Tapping a tab asks the adapter to select it. PagerTabStripAdapter links all this to a ViewPager,
 * turning its page events into callback calls and its page titles into tab labels.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvibex.core.R;

@SuppressWarnings("UnusedDeclaration")
public class SlidingTabStrip extends HorizontalScrollView {
    /**
     * The indicator thickness in dp, which RootLayout converts to pixels.
     */
    private static final int INDICATOR_THICKNESS = 2;
    /**
     * The text size in sp and the paddings in dp for tabs built by createDefaultTab.
     */
    private static final int DEFAULT_TAB_TEXT_SIZE = 12;
    private static final int DEFAULT_TAB_PADDING_VERTICAL = 4;
    private static final int DEFAULT_TAB_PADDING_HORIZONTAL = 16;

    private RootLayout mRoot;
    private TabStripAdapter mAdapter;
    private int mTabLayout;
    /**
     * A tab is not marked here; it is marked only when the adapter reports back through
     * onSelectionChanged.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = mRoot.indexOfChild(view);
            if (index != -1) {
                mAdapter.setSelection(index);
            }
        }
    };
    private final TabStripAdapter.Callback mCallback = new TabStripAdapter.Callback() {
        @Override
        public void onDataSetChanged() {
            populateTabs();
        }

        @Override
        public void onSelectionChanged(int position) {
            for (int i = 0, count = mRoot.getChildCount(); i < count; i++) {
                mRoot.getChildAt(i).setSelected(position == i);
            }
        }

        @Override
        public void onScrollChanged(int position, float positionOffset) {
            int count = mRoot.getChildCount();
            // Positions outside the current tabs are ignored, which also covers an empty strip
            // before any tabs exist.
            if (count == 0 || position < 0 || position >= count) {
                return;
            }

            mRoot.onScrollChanged(position, positionOffset);
            View tab = mRoot.getChildAt(position);
            // The fractional page offset becomes pixels of the current tab's width; for example,
            // offset 0.5 on a 120 px tab scrolls 60 px beyond centring that tab.
            scrollToPosition(position, tab != null ? (int) (tab.getWidth() * positionOffset) : 0);
        }
    };

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.slidingTabStripStyle);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
        // Filling the viewport lets the root stretch to the strip's width, which evenly
        // distributed tabs need for their weights.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // The root must exist before initStyleable runs, because setIndicatorColor writes to it.
        initRoot(context);
        initStyleable(context, attrs, defStyleAttr);
    }

    private void initRoot(Context context) {
        mRoot = new RootLayout(context);
        addView(mRoot, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip, defStyleAttr, 0);
        setIndicatorColor(typedArray.getColor(R.styleable.SlidingTabStrip_indicatorColor, 0));
        // No adapter is set at construction, so the populateTabs call this triggers builds no
        // tabs.
        setTabLayout(typedArray.getResourceId(R.styleable.SlidingTabStrip_android_layout, 0));
        typedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAdapter != null) {
            // Re-centres the strip on the adapter's selected tab when it is attached.
            scrollToPosition(mAdapter.getSelection(), 0);
        }
    }

    public void setIndicatorColor(int color) {
        mRoot.setIndicatorColor(color);
    }

    public void setTabLayout(int tabLayout) {
        if (mTabLayout != tabLayout) {
            mTabLayout = tabLayout;
            populateTabs();
        }
    }

    public void setAdapter(TabStripAdapter adapter) {
        if (mAdapter != adapter) {
            if (mAdapter != null) {
                // The old adapter is detached so its events stop reaching this strip. The tabs are
                // then rebuilt from the new adapter, or cleared when it is null.
                mAdapter.setCallback(null);
            }
            if (adapter != null) {
                adapter.setCallback(mCallback);
            }
            mAdapter = adapter;
            populateTabs();
        }
    }

    public TabStripAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Tabs are always rebuilt from scratch. Each tab comes from mTabLayout, or from
     * createDefaultTab when that is 0. It is labelled through the adapter, gets the click
     * listener, and is marked if it is the adapter's current selection.
     */
    private void populateTabs() {
        if (mRoot.getChildCount() != 0) {
            mRoot.removeAllViews();
        }
        if (mAdapter != null) {
            boolean distributeEvenly = mAdapter.shouldDistributeEvenly();
            for (int i = 0, count = mAdapter.getCount(), selection = mAdapter.getSelection(); i < count; i++) {
                View tab;
                if (mTabLayout != 0) {
                    tab = LayoutInflater.from(getContext()).inflate(mTabLayout, mRoot, false);
                } else {
                    tab = createDefaultTab(getContext());
                }
                if (distributeEvenly) {
                    // Inflating with mRoot as the parent gives LinearLayout params, and default
                    // tabs set them explicitly, so the cast holds for both. Width 0 with weight 1
                    // splits the row equally.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.weight = 1;
                }

                // A custom tab layout is labelled through its child with id R.id.title, and the
                // tab gets no text when that child is missing.
                TextView title = tab instanceof TextView ? (TextView) tab : (TextView) tab.findViewById(R.id.title);
                if (title != null) {
                    mAdapter.getTitle(title, i);
                }

                tab.setOnClickListener(mOnClickListener);

                mRoot.addView(tab);
                if (i == selection) {
                    tab.setSelected(true);
                }
            }
        }
    }

    private void scrollToPosition(int position, int positionOffset) {
        int count = mRoot.getChildCount();
        if (count == 0 || position < 0 || position >= count) {
            return;
        }
        View tab = mRoot.getChildAt(position);
        if (tab != null) {
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Centres the tab in the visible width and then adds the offset. For example, a tab
            // spanning 300 to 400 in a 200 px viewport gives (700 - 200) / 2 = 250, which puts the
            // tab's centre at 350, the middle of the viewport.
            int scroll = (tab.getLeft() + tab.getRight() - width) / 2 + positionOffset;
            scrollTo(scroll, 0);
        }
    }

    protected TextView createDefaultTab(Context context) {
        TextView tab = new TextView(context);
        // The platform title id is used here, and labelling still works because populateTabs uses
        // a TextView tab directly.
        tab.setId(android.R.id.title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TAB_TEXT_SIZE);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        TypedValue outValue = new TypedValue();
        // The theme's selectable background gives the tab touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        tab.setBackgroundResource(outValue.resourceId);

        float density = getResources().getDisplayMetrics().density;
        // Values in dp become pixels through the display density; for example, 16 dp at density 2
        // gives 32 px.
        int paddingH = (int) (DEFAULT_TAB_PADDING_HORIZONTAL * density);
        int paddingV = (int) (DEFAULT_TAB_PADDING_VERTICAL * density);
        tab.setPadding(paddingH, paddingV, paddingH, paddingV);
        return tab;
    }

    /**
     * Holds the tab views and draws the indicator under them. The selection and offset it draws
     * come from the adapter's scroll events, not from tab clicks.
     */
    private static class RootLayout extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private int mIndicatorThickness = (int) (INDICATOR_THICKNESS * getResources().getDisplayMetrics().density);
        private int mSelection;
        private float mSelectionOffset;

        public RootLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            // ViewGroups skip onDraw by default, so this turns drawing on so that the indicator
            // gets painted.
            setWillNotDraw(false);
        }

        public RootLayout(Context context) {
            this(context, null);
        }

        void setIndicatorColor(int color) {
            if (mIndicatorPaint.getColor() != color) {
                mIndicatorPaint.setColor(color);
                invalidate();
            }
        }

        void onScrollChanged(int selection, float selectionOffset) {
            mSelection = selection;
            mSelectionOffset = selectionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getChildCount(), selection = mSelection;
            float selectionOffset = mSelectionOffset;
            // Drawing is skipped when the last reported selection lies past the current tabs, for
            // example after the tabs were rebuilt with fewer.
            if (count > selection) {
                View current = getChildAt(mSelection);
                int left = current.getLeft(), right = current.getRight();
                if (selectionOffset > 0 && selection < count - 1) {
                    // Interpolate the indicator between the current and the next tab.
                    View next = getChildAt(selection + 1);
                    // For example, a current tab spanning 0 to 100, a next tab spanning 100 to 250
                    // and offset 0.4 give left 40 and right 100 * 0.6 + 250 * 0.4 = 160.
                    left = (int) (next.getLeft() * selectionOffset + left * (1f - selectionOffset));
                    right = (int) (next.getRight() * selectionOffset + right * (1f - selectionOffset));
                }
                int height = getHeight();
                // The bar sits along the bottom edge and is mIndicatorThickness pixels high.
                canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
            }
        }
    }

    /**
     * Supplies the strip's tabs and selection. The strip installs a Callback through setCallback
     * and expects the adapter to report data changes, selection changes and scroll progress
     * through it.
     */
    public static interface TabStripAdapter {
        int getCount();
        int getSelection();
        void setSelection(int position);
        boolean shouldDistributeEvenly();
        void getTitle(TextView title, int position);
        void setCallback(Callback callback);
        void notifyDataSetChanged();

        public static interface Callback {
            void onDataSetChanged();
            void onSelectionChanged(int position);
            void onScrollChanged(int position, float positionOffset);
        }
    }

    /**
     * The constructor installs its own listener with ViewPager.setOnPageChangeListener, so other
     * page listeners go through this adapter's setOnPageChangeListener. That listener receives
     * each event after the strip's callback.
     */
    public static class PagerTabStripAdapter extends BaseTabStripAdapter {
        private final ViewPager mPager;
        private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            // The last scroll state, which onPageSelected reads.
            private int mScrollState;

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
                if (mOnPageChangeListenerStub != null) {
                    mOnPageChangeListenerStub.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mCallback != null) {
                    mCallback.onScrollChanged(position, positionOffset);
                }
                if (mOnPageChangeListenerStub != null) {
                    mOnPageChangeListenerStub.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mCallback != null) {
                    // When a page is selected while the pager is idle, the indicator and scroll
                    // position are snapped to it here with offset 0. Otherwise they move only from
                    // onPageScrolled.
                    if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                        mCallback.onScrollChanged(position, 0);
                    }
                    mCallback.onSelectionChanged(position);
                }
                if (mOnPageChangeListenerStub != null) {
                    mOnPageChangeListenerStub.onPageSelected(position);
                }
            }
        };
        private ViewPager.OnPageChangeListener mOnPageChangeListenerStub;

        public PagerTabStripAdapter(ViewPager pager) {
            this(pager, true);
        }

        public PagerTabStripAdapter(ViewPager pager, boolean distributeEvenly) {
            super(distributeEvenly);
            mPager = pager;
            pager.setOnPageChangeListener(mOnPageChangeListener);
        }

        public ViewPager getPager() {
            return mPager;
        }

        public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            mOnPageChangeListenerStub = listener;
        }

        @Override
        public void setSelection(int position) {
            mPager.setCurrentItem(position);
        }

        @Override
        public void getTitle(TextView title, int position) {
            PagerAdapter adapter = mPager.getAdapter();
            // Without a pager adapter, the title is cleared and getCount returns 0, so no tabs are
            // built.
            title.setText(adapter != null ? adapter.getPageTitle(position) : null);
        }

        @Override
        public int getCount() {
            PagerAdapter adapter = mPager.getAdapter();
            return adapter != null ? adapter.getCount() : 0;
        }

        @Override
        public int getSelection() {
            return mPager.getCurrentItem();
        }
    }

    /**
     * Stores the single callback that the strip sets, along with the even-distribution flag.
     * notifyDataSetChanged does nothing until a callback is set.
     */
    public static abstract class BaseTabStripAdapter implements TabStripAdapter {
        protected boolean mDistributeEvenly;
        protected TabStripAdapter.Callback mCallback;

        public BaseTabStripAdapter(boolean distributeEvenly) {
            mDistributeEvenly = distributeEvenly;
        }

        @Override
        public void notifyDataSetChanged() {
            if (mCallback != null) {
                mCallback.onDataSetChanged();
            }
        }

        @Override
        public void setCallback(TabStripAdapter.Callback callback) {
            mCallback = callback;
        }

        @Override
        public boolean shouldDistributeEvenly() {
            return mDistributeEvenly;
        }

        public void setDistributeEvenly(boolean distributeEvenly) {
            // Weights are applied only when tabs are built, so a change triggers a rebuild through
            // notifyDataSetChanged.
            if (mDistributeEvenly != distributeEvenly) {
                mDistributeEvenly = distributeEvenly;
                notifyDataSetChanged();
            }
        }
    }
}

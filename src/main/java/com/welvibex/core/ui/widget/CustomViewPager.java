/*
 * ViewPager whose handling of nested ViewPagers can be switched by the pageScrollingEnabled
 * attribute or its setter, and whose offscreen page limit can be set from XML. Both attributes are
 * read once, at construction.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welvibex.core.R;

public class CustomViewPager extends ViewPager {

  private boolean mPageScrollingEnabled;

  public CustomViewPager(Context context) {
    super(context);
    initialize(context, null);
  }

  public CustomViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  private void initialize(Context context, AttributeSet attrs) {
    initStyleable(context, attrs);
  }

  private void initStyleable(Context context, AttributeSet attrs) {
    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomViewPager, 0, 0);
    setPageScrollingEnabled(a.getBoolean(
        R.styleable.CustomViewPager_pageScrollingEnabled, false));
    // When the attribute is absent, the pager's current limit is passed back, so it stays
    // unchanged.
    setOffscreenPageLimit(a.getInteger(
        R.styleable.CustomViewPager_offscreenPageLimit, getOffscreenPageLimit()));

    a.recycle();
  }

  /**
   * With the flag on, a different ViewPager queried with checkV false answers only by whether it
   * can scroll against dx (dx = 30 asks whether it can scroll toward negative x), without
   * searching its children. Every other case uses the ViewPager test.
   */
  @Override
  protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    if (checkV || !mPageScrollingEnabled
        || v == this
        || !(v instanceof ViewPager)) {
      return super.canScroll(v, checkV, dx, x, y);
    }
    return ViewCompat.canScrollHorizontally(v, -dx);
  }

  public void setPageScrollingEnabled(boolean enabled) {
    mPageScrollingEnabled = enabled;
  }
}

/*
 * FrameLayout that hands ratio handling to a FixedRatioLayoutDelegate built around itself. Every
 * constructor creates the delegate and initializes it with the inflation attributes, the setRatio
 * methods forward to it, and measurement lets it rewrite the incoming specs before the frame
 * layout measures its children.
 */
package com.welvibex.core.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixedRatioFrameLayout extends FrameLayout implements FixedRatioLayoutAware {

  /**
   * Final and set in each of the four constructors, right after super returns, since the delegate
   * is handed this view.
   */
  private final FixedRatioLayoutDelegate mDelegate;

  public FixedRatioFrameLayout(Context context) {
    super(context);
    mDelegate = new FixedRatioLayoutDelegate(this);
    mDelegate.initialize(context, null);
  }

  public FixedRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mDelegate = new FixedRatioLayoutDelegate(this);
    mDelegate.initialize(context, attrs);
  }

  public FixedRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mDelegate = new FixedRatioLayoutDelegate(this);
    mDelegate.initialize(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public FixedRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    mDelegate = new FixedRatioLayoutDelegate(this);
    mDelegate.initialize(context, attrs);
  }

  @Override
  public void setRatio(String ratio) throws IllegalArgumentException {
    mDelegate.setRatio(ratio);
  }

  @Override
  public void setRatio(float widthX, float heightY) {
    mDelegate.setRatio(widthX, heightY);
  }

  /**
   * computeMeasureSpec must run before the two getters, which return the specs it derived from
   * this pass's parent constraints. The FrameLayout then measures its children within those specs.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    mDelegate.computeMeasureSpec(widthMeasureSpec, heightMeasureSpec);
    super.onMeasure(mDelegate.getComputedWidthMeasureSpec(), mDelegate.getComputedHeightMeasureSpec());
  }
}

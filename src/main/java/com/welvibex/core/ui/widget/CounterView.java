/*
 * Displays a title and an integer count from an inflated layout and animates the count toward a
 * target. countTo stores the target; when animating, a Scroller eases its x position from the
 * current count to the target, and a runnable posted on each animation frame copies that position
 * into the text. Animation is allowed only while the view is attached, shown and enabled; each of
 * those changes recomputes the flag and either halts the scroller or resumes toward the stored
 * target. Title and count live in fields so a new layout from setLayout shows them again.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.welvibex.core.R;

/**
 * A view that displays a count and animates it when the count number changes.
 */
public class CounterView extends FrameLayout {
  /**
   * Animation lasts min(|diff|, MAX) * INTERVAL ms: a change of 5 takes 100 ms, any change of 30
   * or more takes 600 ms.
   */
  private static final int MAX = 30;
  private static final int INTERVAL = 20;

  private Scroller mScroller;

  private boolean mAnimationEnabled;
  private boolean mAttached;

  private CharSequence mTitleText;

  private TextView mTitleView;
  private TextView mContentView;

  private int mCurrent;
  private int mFinal;

  private final Runnable mCounterRunnable = new Runnable() {
    @Override
    public void run() {
      // Returns false once the scroll has ended, which stops the reposting; the frame before that
      // lands exactly on the target.
      if (mScroller.computeScrollOffset()) {
        // Not forced, so frames that round to the same count skip setText.
        setCount(mScroller.getCurrX(), false);
        ViewCompat.postOnAnimation(CounterView.this, this);
      }
    }
  };

  public CounterView(final Context context) {
    super(context);
    initialize(context, null);
  }

  public CounterView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  public CounterView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initialize(context, attrs);
  }

  private void initialize(final Context context, final AttributeSet attrs) {
    mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());

    initStyleable(context, attrs);
  }

  private void initStyleable(final Context context, final AttributeSet attrs) {
    final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CounterView, 0, 0);

    setTitle(ta.getString(R.styleable.CounterView_android_text));
    setLayout(ta.getResourceId(R.styleable.CounterView_android_layout, 0));

    ta.recycle();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mAttached = true;
    updateAnimation();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    mAttached = false;
    updateAnimation();
  }

  @Override
  protected void onVisibilityChanged(@NonNull final View changedView, final int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    updateAnimation();
  }

  @Override
  public void setEnabled(final boolean enabled) {
    super.setEnabled(enabled);
    updateAnimation();
  }

  public void setLayout(final int layoutId) {
    boolean changed = false;

    // Existing children are removed so a new layout replaces the old one instead of stacking on
    // it.
    if (getChildCount() != 0) {
      changed = true;
      removeAllViews();
    }

    // A zero id, the attribute default, inflates nothing and leaves the view empty.
    if (layoutId > 0) {
      changed = true;
      LayoutInflater.from(getContext()).inflate(layoutId, this);
    }

    if (changed) {
      onLayoutChanged();
    }
  }

  protected void onLayoutChanged() {
    // These ids should be matched with the layout.
    mTitleView = (TextView) findViewById(R.id.title);
    mContentView = (TextView) findViewById(R.id.content);

    setTitle(mTitleText);
    // Forced so the new content view shows the count even though mCurrent did not change.
    setCount(mCurrent, true);
  }

  public void setTitle(final CharSequence title) {
    mTitleText = title;

    if (mTitleView != null) {
      mTitleView.setText(title);
    }
  }

  public void countTo(final int count) {
    countTo(count, true);
  }

  public void countTo(final int count, final boolean animate) {
    // The target is stored even when animation is disabled, so updateAnimation can resume toward
    // it later.
    mFinal = count;

    if (animate) {
      if (mAnimationEnabled) {
        continueAnimation();
      }
    } else {
      haltAnimation();
      setCount(count, false);
    }
  }

  private void setCount(final int count, final boolean force) {
    if (force || mCurrent != count) {
      mCurrent = count;

      if (mContentView != null) {
        mContentView.setText(String.valueOf(count));
      }
    }
  }

  private void updateAnimation() {
    // isShown also requires every ancestor to be visible.
    final boolean newEnabled = mAttached && isShown() && isEnabled();
    if (mAnimationEnabled != newEnabled) {
      mAnimationEnabled = newEnabled;

      if (newEnabled) {
        continueAnimation();
      } else {
        haltAnimation();
      }
    }
  }

  private void continueAnimation() {
    // Aborting first makes a new target start from the count shown now rather than from the
    // previous scroll's start.
    haltAnimation();

    final int diff = mFinal - mCurrent;

    if (diff != 0) {
      // The count rides on the scroller's x coordinate; y stays 0.
      mScroller.startScroll(mCurrent, 0, diff, 0, Math.min(Math.abs(diff), MAX) * INTERVAL);
      ViewCompat.postOnAnimation(this, mCounterRunnable);
    }
  }

  private void haltAnimation() {
    mScroller.abortAnimation();
    removeCallbacks(mCounterRunnable);
  }
}

/*
 * Shows a countdown as text, driven by runnables posted to the view. start records an uptime-based
 * CountDownState and posts two callbacks: a one-shot finish after the full duration, and an update
 * loop that writes the remaining whole units and reposts itself every interval. The update loop
 * runs only while the view is shown; attaching, detaching and visibility changes each cancel it
 * and restart it if still shown, while the one-shot finish keeps its schedule. finish clears the
 * state, cancels both callbacks and notifies the listener only when a countdown was active.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welvibex.core.R;

public class CountDownText extends TextView {
  private int mDuration;
  private String mFormat;

  private CountDownState mCountDownState;

  private OnFinishListener mOnFinishListener;

  private final Runnable mUpdateCallback = new Runnable() {
    @Override
    public void run() {
      if (mCountDownState != null) {
        // Remaining time comes from the start timestamp rather than counted ticks, so late or
        // paused updates still show the right value.
        final int offset = mCountDownState.offset();
        final int leftDuration = mCountDownState.duration - offset;

        if (leftDuration > 0) {
          update(mCountDownState, leftDuration);
          postDelayed(mUpdateCallback, mCountDownState.interval);
        } else {
          // When time is up the text shows 0 and finish runs from here, possibly before the posted
          // finish callback.
          update(mCountDownState, 0);
          finish();
        }
      }
    }
  };
  private final Runnable mFinishCallback = new Runnable() {
    @Override
    public void run() {
      finish();
    }
  };

  public CountDownText(final Context context) {
    super(context);
    initialize(context, null);
  }

  public CountDownText(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  private void initialize(final Context context, final AttributeSet attrs) {
    initStyleable(context, attrs);
  }

  private void initStyleable(final Context context, final AttributeSet attrs) {
    final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountDownText, 0, 0);

    // The attribute default of 0 makes the no-argument start throw unless setDuration supplied a
    // positive value.
    setDuration(ta.getInt(R.styleable.CountDownText_countDownDuration, 0));
    setFormat(ta.getString(R.styleable.CountDownText_countDownFormat));

    ta.recycle();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    resetUpdating();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    resetUpdating();
  }

  @Override
  protected void onVisibilityChanged(final View changedView, final int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    resetUpdating();
  }

  public void setOnFinishListener(final OnFinishListener listener) {
    mOnFinishListener = listener;
  }

  public void start() {
    start(mDuration);
  }

  public void start(final int duration) {
    start(duration, 1000);
  }

  public void start(final int duration, final int unit) {
    // Interval defaults to half the unit; unit 1000 ms refreshes every 500 ms.
    start(duration, unit, unit / 2);
  }

  public void start(final int duration, final int unit, final int interval) {
    if (duration <= 0) {
      throw new IllegalArgumentException("Duration must be greater than zero.");
    }

    if (unit <= 0) {
      throw new IllegalArgumentException("Unit must be greater than zero.");
    }

    if (interval <= 0) {
      throw new IllegalArgumentException("Interval must be greater than zero.");
    }

    // Ends any running countdown without notifying the listener and cancels its callbacks before
    // the new state is installed.
    finish(false);

    mCountDownState = new CountDownState(duration, unit, interval);
    // Posted regardless of visibility, so the countdown still ends while the update loop is
    // paused.
    postDelayed(mFinishCallback, duration);
    resetUpdating();
  }

  public void setDuration(final int duration) {
    mDuration = duration;
  }

  public void setFormat(final int resId) {
    setFormat(getResources().getString(resId));
  }

  public void setFormat(final String format) {
    mFormat = format;
  }

  public void finish() {
    finish(true);
  }

  private void finish(final boolean notify) {
    // The listener fires only for an active countdown, so repeated finish calls notify once.
    if (notify && mCountDownState != null) {
      if (mOnFinishListener != null) {
        mOnFinishListener.onFinish(this);
      }
    }

    mCountDownState = null;

    removeCallbacks(mFinishCallback);
    resetUpdating();
  }

  private void update(final CountDownState state, final int leftDuration) {
    // unit is a float, so this divides without truncation: 2500 ms at unit 1000 gives 2.5, rounded
    // to 3; 2400 ms gives 2.
    final int unitsLeft = Math.round(leftDuration / state.unit);
    final String text;

    if (mFormat != null) {
      text = String.format(mFormat, unitsLeft);
    } else {
      text = String.valueOf(unitsLeft);
    }

    setText(text);
  }

  private void resetUpdating() {
    removeCallbacks(mUpdateCallback);

    // Updates are scheduled only while a countdown exists and the view and its ancestors are
    // visible.
    if (mCountDownState != null && isShown()) {
      post(mUpdateCallback);
    }
  }

  public interface OnFinishListener {
    void onFinish(CountDownText view);
  }

  private static class CountDownState {
    final int duration;
    final int interval;
    final long start;
    /**
     * Kept as a float so update's division keeps fractions.
     */
    final float unit;

    CountDownState(final int duration, final int unit, final int interval) {
      this.duration = duration;
      this.interval = interval;
      this.start = time();
      this.unit = unit;
    }

    int offset() {
      return (int) (time() - start);
    }

    static long time() {
      return SystemClock.uptimeMillis();
    }
  }
}

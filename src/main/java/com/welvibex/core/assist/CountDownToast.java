/*
 * Counts down from a fixed total on each call to countDown, returning the remaining count clamped
 * at zero. Once the gap since the previous call reaches the reset delay, the count refills first.
 * The show methods display one toast at a time, cancelling the one this instance last showed. A
 * caller typically shows a message built from countDown's return value, such as a "press again to
 * exit" prompt.
 */
package com.welvibex.core.assist;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

public class CountDownToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    /**
     * Milliseconds of inactivity after which the next countDown refills the count.
     */
    public static final long DEFAULT_RESET_DELAY = 2000L;

    /**
     * Total count.
     */
    private final int mTotalCount;

    /**
     * Remaining count.
     */
    private int mRemainingCount;

    /**
     * Delay in milliseconds before count down to reset the total count.
     *
     * <p>Set to a negative-value to disable the auto-reset behavior.
     *
     * @see #mLastCountDownTimeMillis
     */
    private final long mResetDelay;

    /**
     * @see #mResetDelay
     */
    private long mLastCountDownTimeMillis;

    private Toast mToast;

    public CountDownToast(int totalCount) {
        this(totalCount, DEFAULT_RESET_DELAY);
    }

    /**
     * A negative resetDelay turns auto-reset off, and a zero delay makes every countDown refill
     * first, so each call returns totalCount - 1.
     */
    public CountDownToast(int totalCount, long resetDelay) throws IllegalArgumentException {
        if (totalCount <= 0) {
            throw new IllegalArgumentException("Total count cannot be less than 1.");
        }
        mTotalCount = totalCount;
        mResetDelay = resetDelay;

        // Fills mRemainingCount with the total, so the first countDown returns totalCount - 1.
        reset();
    }

    public CountDownToast reset() {
        mRemainingCount = mTotalCount;
        return this;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    /**
     * With total 3 and delay 2000, calls at uptime 10000, 10500 and 11000 return 2, 1 and 0. A
     * call at 11500 returns 0 again, and a call at 14000 (gap 2500) refills and returns 2. The
     * timestamp is updated on every call, so only inactivity resets the count.
     */
    public int countDown() {
        final long lastCountDownTimeMillis = mLastCountDownTimeMillis;
        final long currCountDownTimeMillis = SystemClock.uptimeMillis();
        mLastCountDownTimeMillis = currCountDownTimeMillis;
        if (mResetDelay >= 0
                && currCountDownTimeMillis - lastCountDownTimeMillis >= mResetDelay) {
            mRemainingCount = mTotalCount;
        }
        // mRemainingCount keeps falling below zero, but callers only ever see 0 or more.
        return Math.max(--mRemainingCount, 0);
    }

    public void show(Context context, int text) {
        show(context, context.getString(text));
    }

    public void show(Context context, int text, int duration) {
        show(context, context.getString(text), duration);
    }

    public void show(Context context, String text) {
        show(context, text, LENGTH_SHORT);
    }

    /**
     * Cancelling first keeps mToast as the only toast this instance holds.
     */
    public void show(Context context, String text, int duration) {
        cancel();
        mToast = Toast.makeText(context, text, duration);
        mToast.show();
    }

    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}

package com.welvibex.core.assist;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * The marker to mark steps done.
 */
public class StepsMarker {

    /**
     * Called each time a mark leaves every added step marked true. This can happen more than once.
     */
    public interface OnStepsMarkedListener {
        void onStepsMarked();
    }

    public static class Builder {

        final Map<String, Boolean> mSteps = new HashMap<>();
        boolean mStrict = true;
        OnStepsMarkedListener mOnStepsMarkedListener;

        public Builder() {
        }

        /**
         * Sets whether StepsMarker should perform a strict check the steps marked or not.
         *
         * <p>If enabled, a strict check will be guaranteed:
         * <ul><li>Reject to {@link StepsMarker#mark(String) mark} a step not yet added.</li></ul>
         */
        public Builder setStrict(boolean strict) {
            mStrict = strict;
            return this;
        }

        public Builder setListener(OnStepsMarkedListener listener)
                throws NullPointerException {
            mOnStepsMarkedListener = listener;
            return this;
        }

        /**
         * Adds a step.
         */
        public Builder add(String step)
                throws NullPointerException {
            if (step == null || (step = step.trim()).length() == 0) {
                throw new NullPointerException("Step is empty.");
            }
            // A step is stored trimmed and with no state yet. Adding an existing step again puts
            // it back to unmarked.
            mSteps.put(step, null);
            return this;
        }

        /**
         * Adds multiple steps.
         */
        public Builder add(String... steps)
                throws NullPointerException {
            if (steps == null || steps.length == 0) {
                throw new NullPointerException("Steps are empty.");
            }
            for (String step : steps) {
                add(step);
            }
            return this;
        }

        /**
         * Builds a StepsMarker.
         */
        public StepsMarker build()
                throws IllegalStateException {
            if (mOnStepsMarkedListener == null) {
                throw new IllegalStateException("OnStepsMarkedListener has not been set.");
            } else if (mSteps.isEmpty()) {
                throw new IllegalStateException("No steps added.");
            }
            return new StepsMarker(this);
        }
    }

    private static final int MESSAGE_MARK = 1;

    private final OnStepsMarkedListener mOnStepsMarkedListener;
    private final Map<String, Boolean> mSteps;
    private final boolean mStrict;

    private Handler mHandler;
    private boolean mDestroyed;

    private StepsMarker(Builder builder) {
        // The marker uses the builder's own map, not a copy. Markers built from one Builder share
        // step states, and later add calls on that Builder change this marker.
        mSteps = builder.mSteps;
        mStrict = builder.mStrict;
        mOnStepsMarkedListener = builder.mOnStepsMarkedListener;
    }

    /**
     * Marks a step done.
     *
     * @param step The step that have been performed in the task execution.
     */
    public StepsMarker mark(String step)
            throws IllegalArgumentException {
        checkStep(step);
        // Marking an already marked step is allowed. If all steps are marked afterwards, the
        // listener fires again.
        mSteps.put(step.trim(), true);
        checkStates();
        return this;
    }

    /**
     * Marks a step done in some delay.
     *
     * @param step      The step that have been performed in the task execution.
     * @param delayMsec Delay in milliseconds.
     */
    public StepsMarker postMark(String step, long delayMsec) {
        checkStep(step);
        if (mHandler == null) {
            // The Handler binds to the calling thread's Looper. The first postMark call must run
            // on a Looper thread, and posted marks are applied on that thread.
            mHandler = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    final boolean consumed = msg.what == MESSAGE_MARK;
                    if (consumed) {
                        mSteps.put((String) msg.obj, true);
                        checkStates();
                    }
                    return consumed;
                }
            });
        }
        Message msg = mHandler.obtainMessage(MESSAGE_MARK, step.trim());
        // A non-positive delay still goes through the message queue, so the mark is applied later,
        // not within this call.
        if (delayMsec <= 0) {
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessageDelayed(msg, delayMsec);
        }
        return this;
    }

    /**
     * After this the listener never fires again and pending posted marks are dropped. Direct mark
     * calls still record states.
     */
    public void destroy() {
        mDestroyed = true;
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_MARK);
        }
    }

    private void checkStep(String step)
            throws IllegalArgumentException {
        if (step == null || (step = step.trim()).length() == 0) {
            throw new IllegalArgumentException("Step is empty.");
        } else if (mStrict && !mSteps.containsKey(step)) {
            throw new IllegalArgumentException("No such step: " + step);
        }
    }

    private void checkStates() {
        if (mDestroyed) {
            return;
        }
        // Any step that is still null (added but never marked) or false keeps the listener from
        // firing.
        for (Map.Entry<String, Boolean> entry : mSteps.entrySet()) {
            final Boolean state = entry.getValue();
            if (state == null || !state) {
                return;
            }
        }
        // All steps have been marked.
        mOnStepsMarkedListener.onStepsMarked();
    }
}

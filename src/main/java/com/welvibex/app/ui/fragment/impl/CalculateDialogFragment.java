/*
 * A numeric keypad dialog that builds a non-negative whole number one digit at a time and hands it
 * to a callback. All digit buttons share one listener; each press multiplies the value by ten and
 * adds the digit. The delete button divides by ten, once on a tap and repeatedly while held. The
 * value is a BigInteger so typing never overflows, and it is capped to int only when the add
 * button passes it to the callback and dismisses. Pausing dismisses the dialog, and dismissal or
 * destruction drops the callback.
 */
package com.welvibex.app.ui.fragment.impl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.app.R;
import com.welvibex.app.ui.fragment.SchneiderBaseHeaderDialogFragment;

import java.math.BigInteger;

public class CalculateDialogFragment extends SchneiderBaseHeaderDialogFragment {
    public static final String TAG = "com.welvibex.app.ui.fragment.impl.CalculateDialogFragment.TAG";

    public interface FragmentCallback {
        void onAdd(int value);
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                case R.id.action_calculate_add:
                    onAddClick();
                    break;
                case R.id.action_calculate_1:
                case R.id.action_calculate_2:
                case R.id.action_calculate_3:
                case R.id.action_calculate_4:
                case R.id.action_calculate_5:
                case R.id.action_calculate_6:
                case R.id.action_calculate_7:
                case R.id.action_calculate_8:
                case R.id.action_calculate_9:
                case R.id.action_calculate_0:
                    // The resource entry name ends in the digit, so "action_calculate_7" gives '7'
                    // and then 7; this relies on every digit button's id name ending that way.
                    String name = getResources().getResourceName(id);
                    if (name != null) {
                        onNumberClick(Character.digit(name.charAt(name.length() - 1), 10));
                    }
                    break;
            }
        }
    };

    /**
     * Starts at zero and may be replaced by setValue before the view exists.
     */
    private BigInteger mValue = BigInteger.ZERO;

    private TextView mInput;

    private FragmentCallback mFragmentCallback;

    private DeleteDetector mDeleteDetector;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calculate_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View view) {
        mInput = (TextView) view.findViewById(R.id.input);
        setTitle(getString(R.string.calculate_dialog_title));
        view.findViewById(R.id.action_calculate_1).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_2).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_3).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_4).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_5).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_6).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_7).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_8).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_9).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_0).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_calculate_add).setOnClickListener(mOnClickListener);
        mDeleteDetector = new DeleteDetector();
        mDeleteDetector.bind(view.findViewById(R.id.action_calculate_delete));
        // Shows any value set before the view was created.
        onValueChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not outlive a pause: pausing it closes it.
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends a long-press delete loop that no up or cancel event ended.
        mDeleteDetector.mHandler.removeCallbacks(mDeleteDetector);
        mInput = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on both destroy and dismiss, so no callback fires after the dialog is gone.
        mFragmentCallback = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mFragmentCallback = null;
    }

    /**
     * Can be chained before show; the text field is updated now if it exists, otherwise when the
     * view is created.
     */
    public CalculateDialogFragment setValue(long value) {
        mValue = BigInteger.valueOf(value);
        onValueChanged();
        return this;
    }

    public CalculateDialogFragment setCallback(FragmentCallback callback) {
        mFragmentCallback = callback;
        return this;
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    void onValueChanged() {
        if (mInput != null) {
            mInput.setText(mValue.toString(10));
        }
    }

    void onNumberClick(int number) {
        // Example: 12 followed by 3 gives 12 × 10 + 3 = 123; from 0, pressing 5 gives 5, so no
        // leading zero appears.
        mValue = mValue.multiply(BigInteger.TEN).add(BigInteger.valueOf(number));
        onValueChanged();
    }

    void onAddClick() {
        if (mFragmentCallback != null) {
            // Capped at the largest int, as intValue keeps only the low 32 bits.
            mFragmentCallback.onAdd(mValue.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue());
        }
        dismiss();
    }

    /**
     * Handles the delete button. A tap deletes one digit. A long press starts a loop in which run
     * deletes one digit every DELAY milliseconds until the finger lifts or the gesture is
     * cancelled.
     */
    private class DeleteDetector implements Runnable, View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
        private static final long DELAY = 100L;

        /**
         * Created in initComponent on the UI thread, so posted runs come back on that thread and
         * may touch the views.
         */
        private final Handler mHandler = new Handler();

        void bind(View view) {
            view.setOnTouchListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void run() {
            // Reschedules before deleting, so the loop goes on every 100 ms until removeCallbacks
            // stops it.
            mHandler.postDelayed(this, DELAY);
            delete();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                // Down also clears any pending run, so a new press never joins an old loop.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:
                    mHandler.removeCallbacks(this);
                    break;
            }
            // Returning false lets the view still detect the click and the long click that drive
            // deletion.
            return false;
        }

        @Override
        public void onClick(View view) {
            mHandler.removeCallbacks(this);
            delete();
        }

        @Override
        public boolean onLongClick(View view) {
            // Removing first keeps only one loop posted, even if a long click repeats.
            mHandler.removeCallbacks(this);
            run();
            // Returning true consumes the long press, so no click follows on release and no extra
            // digit is deleted.
            return true;
        }

        private void delete() {
            if (mValue != null) {
                // Integer division drops the last digit: 123 becomes 12, and 0 stays 0.
                mValue = mValue.divide(BigInteger.TEN);
                onValueChanged();
            }
        }
    }
}

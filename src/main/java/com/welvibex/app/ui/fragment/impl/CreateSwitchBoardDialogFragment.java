/*
 * A prompt dialog that asks for a switch board name and reports it to the hosting activity, which
 * must implement FragmentCallback. The name can be prefilled with setName before showing. On OK
 * the base class trims the input and rejects it if empty; a non-empty name goes to the callback
 * and the dialog closes.
 */
package com.welvibex.app.ui.fragment.impl;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.welvibex.app.R;
import com.welvibex.app.ui.fragment.SchneiderBasePromptDialogFragment;

public class CreateSwitchBoardDialogFragment extends SchneiderBasePromptDialogFragment {
    public static final String TAG = "com.welvibex.app.ui.fragment.impl.CreateSwitchBoardDialogFragment.TAG";

    public interface FragmentCallback {
        void onCreateSwitchBoard(String name);
    }

    private FragmentCallback mFragmentCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement FragmentCallback.
        mFragmentCallback = (FragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so no callback reaches an activity that is gone.
        mFragmentCallback = null;
    }

    @Override
    protected void onInitialize() {
        setTitle(getString(R.string.switch_boards_dialog_create_title));
        setMessage(getString(R.string.switch_boards_dialog_create_message));
        setHint(getString(R.string.switch_boards_dialog_create_hint));
        setError(getString(R.string.switch_boards_dialog_create_error));
    }

    @Override
    protected void onConfirmed(String value) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onCreateSwitchBoard(value);
        }
        dismiss();
    }

    /**
     * Works before the view exists, because setValue stores the name until the field is created.
     */
    public CreateSwitchBoardDialogFragment setName(String name) {
        setValue(name);
        return this;
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }
}

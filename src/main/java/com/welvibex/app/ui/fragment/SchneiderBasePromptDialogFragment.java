/*
 * A base prompt dialog with a message, one text field, and OK and Cancel buttons. Once the view is
 * inflated, initComponent finds the widgets, puts any value stored by setValue into the field and
 * wires the buttons. It then calls the subclass's onInitialize, where setMessage, setHint and
 * setError are called. OK trims the input and either rejects it as empty or passes it to the
 * subclass's onConfirmed(String); Cancel only dismisses.
 */
package com.welvibex.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welvibex.app.R;
import com.welvibex.core.util.ViewUtils;

public abstract class SchneiderBasePromptDialogFragment extends SchneiderBaseHeaderDialogFragment {
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_ok:
                    onConfirmed();
                    break;
                case R.id.action_cancel:
                    dismiss();
                    break;
            }
        }
    };

    private TextView mMessage;

    private EditText mInput;
    /**
     * Kept apart from the field, so a value set before the view exists is applied when the view is
     * created.
     */
    private CharSequence mValue;
    /**
     * Shown as a toast only when empty input is rejected; if it is null, the field only shakes.
     */
    private CharSequence mError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.App_Dialog_Prompt);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prompt_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View view) {
        mMessage = (TextView) view.findViewById(R.id.message);
        mInput = (EditText) view.findViewById(R.id.input);
        mInput.setText(mValue);

        view.findViewById(R.id.action_ok).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.action_cancel).setOnClickListener(mOnClickListener);

        // Runs last, so the setMessage and setHint calls made in onInitialize find the widgets
        // already bound.
        onInitialize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the widgets cleared, setValue only stores its value until the next view is created.
        mMessage = null;
        mInput = null;
    }

    /**
     * Needs the view to exist, unlike setValue; call it from onInitialize or later.
     */
    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setHint(CharSequence hint) {
        mInput.setHint(hint);
    }

    public void setValue(CharSequence value) {
        mValue = value;
        if (mInput != null) {
            mInput.setText(value);
        }
    }

    public void setError(CharSequence error) {
        mError = error;
    }

    /**
     * The trimmed text is written back to the field, so "  abc " becomes "abc" both on screen and
     * in the value passed on; input made only of spaces trims to empty and is rejected.
     */
    void onConfirmed() {
        String value = mInput.getText().toString().trim();
        mInput.setText(value);
        if (value.length() == 0) {
            showError(mInput);
        } else {
            onConfirmed(value);
        }
    }

    private void showError(View view) {
        if (mError != null) {
            Toast.makeText(getActivity(), mError, Toast.LENGTH_SHORT).show();
        }
        if (view != null) {
            // For an EditText, focus is also requested so the user can retype at once.
            ViewUtils.shake(view);
            if (view instanceof EditText) {
                view.requestFocus();
                ((EditText) view).requestFocusFromTouch();
            }
        }
    }

    protected abstract void onInitialize();

    protected abstract void onConfirmed(String value);
}

package com.welvibex.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvibex.app.R;

/**
 * Dialog whose layout carries its own header: the R.id.title view shows the text given to
 * setTitle, so the window itself has no title bar.
 */
public class SchneiderBaseHeaderDialogFragment extends SchneiderBaseDialogFragment {
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = (TextView) view.findViewById(R.id.title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTitle = null;
    }

    /**
     * Valid only between onViewCreated and onDestroyView, as subclasses call it.
     */
    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }
}

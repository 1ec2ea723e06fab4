/*
 * A Toolbar that shows its title in a TextView with id toolbar_title, instead of the built-in
 * title, whenever its layout contains one. mTitle holds the latest title, so getTitle returns it
 * whichever view displays it.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvibex.core.R;

public class StandaloneToolbar extends Toolbar {
    private TextView mTitleTextView;
    private CharSequence mTitle;

    public StandaloneToolbar(Context context) {
        super(context);
    }

    public StandaloneToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandaloneToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTitleTextView = (TextView) findViewById(R.id.toolbar_title);
        // A title set before inflation finished is kept in mTitle and moved into the text view.
        // The built-in title is cleared so the title does not show twice.
        if (mTitleTextView != null) {
            super.setTitle(null);
            mTitleTextView.setText(mTitle);
        }
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        } else {
            super.setTitle(title);
        }
    }

    @Override
    public boolean isTitleTruncated() {
        // Only the built-in title can report truncation, so with the custom view this returns
        // false.
        return mTitleTextView == null && super.isTitleTruncated();
    }
}

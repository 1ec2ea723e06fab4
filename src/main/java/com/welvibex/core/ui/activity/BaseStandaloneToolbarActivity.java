/*
 * Gives activities a toolbar hosted in a StandaloneToolbarDecor view. setContentView(int, int)
 * inflates a wrapper layout, places the screen's own layout inside the decor's toolbar content
 * container, then sets the wrapper as the content. On each content change, onContentChanged looks
 * up the decor by R.id.toolbar_decor and caches it. It installs the decor's toolbar as the support
 * action bar with the up arrow enabled. The cached decor serves the getters until onDestroy clears
 * it.
 */
package com.welvibex.core.ui.activity;

import android.support.annotation.LayoutRes;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;

import com.welvibex.core.R;
import com.welvibex.core.ui.widget.StandaloneToolbarDecor;

public class BaseStandaloneToolbarActivity extends BaseActivity {
    private StandaloneToolbarDecor mToolbarDecor;

    //region: Lifecycle.

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // The lookup repeats on each content change until a decor is found. Once cached, later
        // content changes keep that decor even if the view tree is replaced.
        if (mToolbarDecor == null) {
            mToolbarDecor = (StandaloneToolbarDecor) findViewById(R.id.toolbar_decor);

            if (mToolbarDecor != null) {
                setSupportActionBar(mToolbarDecor.getToolbar());

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mToolbarDecor = null;
    }

    //endregion: Lifecycle.

    //region: Content view.
    public void setContentViewWithToolbar(@LayoutRes int layoutResId) {
        setContentView(StandaloneToolbarDecor.getToolbarLayout(this), layoutResId);
    }

    public void setContentView(@LayoutRes int wrapperResId, @LayoutRes int contentResId) {
        LayoutInflater inflater = LayoutInflater.from(this);

        View content = inflater.inflate(wrapperResId, null);
        // A content id of 0 shows the wrapper alone, with nothing inflated into the decor.
        if (contentResId != 0) {
            StandaloneToolbarDecor toolbarDecor = (StandaloneToolbarDecor) content.findViewById(R.id.toolbar_decor);
            if (toolbarDecor != null) {
                // If the wrapper has no view with the decor id, the content layout is never
                // inflated.
                inflater.inflate(contentResId, toolbarDecor.getToolbarContent());
            }
        }
        // Setting the content triggers onContentChanged, which binds the decor found in this
        // wrapper.
        setContentView(content);
    }
    //endregion: Content view.

    //region: Delegates.
    public StandaloneToolbarDecor getToolbarDecor() {
        return mToolbarDecor;
    }

    public Toolbar getToolbar() {
        // Null until a decor has been found, and again after onDestroy.
        return mToolbarDecor != null ? mToolbarDecor.getToolbar() : null;
    }
    //endregion: Delegates.
}

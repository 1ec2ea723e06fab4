/*
 * Adds a navigation drawer to the toolbar activity. After the parent has bound the toolbar in
 * onContentChanged, the CustomDrawerLayout with id R.id.drawer is looked up once and handed the
 * activity and toolbar through setDrawerToggle. onPostCreate calls syncState on it. The delegate
 * methods forward to the drawer and do nothing when none was found.
 */
package com.welvibex.core.ui.activity;

import android.os.Bundle;

import com.welvibex.core.R;
import com.welvibex.core.ui.widget.CustomDrawerLayout;

public class BaseStandaloneToolbarDrawerActivity extends BaseStandaloneToolbarActivity {
    private CustomDrawerLayout mDrawer;

    //region: Lifecycle.
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawer != null) {
            mDrawer.syncState();
        }
    }

    @Override
    public void onContentChanged() {
        // The parent runs first, so getToolbar already returns the freshly bound toolbar.
        super.onContentChanged();

        if (mDrawer == null) {
            mDrawer = (CustomDrawerLayout) findViewById(R.id.drawer);

            if (mDrawer != null) {
                mDrawer.setDrawerToggle(this, getToolbar());
            }
        }
    }
    //endregion: Lifecycle.

    //region: Delegates.
    public CustomDrawerLayout getDrawer() {
        return mDrawer;
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        if (mDrawer != null) {
            mDrawer.setDrawerIndicatorEnabled(enabled);
        }
    }

    public void closeDrawers() {
        if (mDrawer != null) {
            mDrawer.closeDrawers();
        }
    }

    public void closeDrawersDelayed() {
        if (mDrawer != null) {
            // Closes the drawers 200 ms later through the drawer view's message queue.
            mDrawer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeDrawers();
                }
            }, 200);
        }
    }
    //endregion: Delegates.
}

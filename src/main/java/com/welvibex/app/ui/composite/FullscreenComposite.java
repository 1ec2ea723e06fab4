/*
 * Switches the activity window between fullscreen and normal, and keeps a toolbar overlay in step
 * with it. The selected state of the action_fullscreen button is what isFullscreen reads for this
 * screen. A static flag keeps the last choice across every instance, so a newly created screen can
 * call syncState to adopt it. onBackPressed lets the host leave fullscreen on back instead of
 * closing the screen.
 */
package com.welvibex.app.ui.composite;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvibex.app.R;
import com.welvibex.core.ui.activity.BaseStandaloneToolbarActivity;
import com.welvibex.core.ui.widget.StandaloneToolbarDecor;

public class FullscreenComposite {
    /**
     * Shared by all instances; every setFullscreen call writes it and syncState reads it back.
     */
    private static boolean sGlobalFullscreen;
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_fullscreen:
                    setFullscreen(!isFullscreen());
                    break;
            }
        }
    };

    private final Activity mActivity;
    private final View mButton;

    /**
     * The activity's content view must already contain a view with id action_fullscreen, because
     * the button is looked up here.
     */
    public FullscreenComposite(Activity activity) {
        mActivity = activity;
        mButton = activity.findViewById(R.id.action_fullscreen);
        mButton.setOnClickListener(mOnClickListener);
    }

    public boolean isFullscreen() {
        return mButton.isSelected();
    }

    /**
     * Returns true when back was used to leave fullscreen, so the caller should not handle that
     * press further.
     */
    public boolean onBackPressed() {
        boolean fullscreen = isFullscreen();
        if (fullscreen) {
            setFullscreen(false);
        }
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        sGlobalFullscreen = fullscreen;
        Window window = mActivity.getWindow();
        // Stays null unless the activity is a BaseStandaloneToolbarActivity; for other activities
        // only the window flag and the button change.
        StandaloneToolbarDecor toolbarDecor = null;
        if (mActivity instanceof BaseStandaloneToolbarActivity) {
            toolbarDecor = ((BaseStandaloneToolbarActivity) mActivity).getToolbarDecor();
        }
        if (fullscreen) {
            mButton.setSelected(true);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            if (toolbarDecor != null) {
                toolbarDecor.getToolbarOverlay().setVisibility(View.GONE);
            }
        } else {
            mButton.setSelected(false);
            // The mask limits the change to the fullscreen bit, so passing 0 clears that bit and
            // leaves the other window flags as they are.
            window.setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            if (toolbarDecor != null) {
                toolbarDecor.getToolbarOverlay().setVisibility(View.VISIBLE);
            }
        }
    }

    public void syncState() {
        setFullscreen(sGlobalFullscreen);
    }
}

/*
 * Builds the fragment's view as up to three nested layers chosen by the screen flags: an optional
 * SwipeBackLayout, then either its own inflated StandaloneToolbarDecor or nothing, then the
 * subclass content from onCreateContentView. The flags must be set before onCreateView and are
 * restored from saved state, so a recreated fragment rebuilds the same layers. A lazily created
 * ToolbarControl remembers a title and tab strip adapter and pushes them to whichever decor it is
 * bound to. With its own toolbar the decor is bound at view creation; otherwise the fragment
 * borrows the activity's decor, binding it when visible to the user and unbinding it when hidden.
 */
package com.welvibex.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvibex.core.ui.activity.BaseStandaloneToolbarActivity;
import com.welvibex.core.ui.widget.SlidingTabStrip;
import com.welvibex.core.ui.widget.StandaloneToolbarContent;
import com.welvibex.core.ui.widget.StandaloneToolbarDecor;
import com.welvibex.core.ui.widget.SwipeBackLayout;

/**
 * This class is mainly used for shared layout fragment scenario, means some sub page of main page
 * has their own toolbar, and some just use main page's toolbar and decorations.
 */
public class BaseStandaloneToolbarFragment extends BaseFragment {
  private static final String EXTRA_SCREEN_FLAGS =
      "com.welvibex.core.ui.fragment.BaseStandaloneToolbarFragment.intent.extra.EXTRA_SCREEN_FLAGS";

  /**
   * Bit flags combined with OR; for example 0b0011 asks for both a swipe-back wrapper and a
   * private toolbar.
   */
  public static final int FLAG_SCREEN_WITH_SWIPE_BACK = 0b0001;
  public static final int FLAG_SCREEN_WITH_TOOLBAR = 0b0010;

  private ToolbarControl mToolbarControl;

  private View mContent;
  /**
   * True when FLAG_SCREEN_WITH_TOOLBAR was absent at view creation; only then do visibility
   * changes bind the activity's decor.
   */
  private boolean mSharedToolbar;

  private int mScreenFlags;

  @Override public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putInt(EXTRA_SCREEN_FLAGS, mScreenFlags);
  }

  @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup
      container, final Bundle savedInstanceState) {
    // On recreation the saved flags replace the field, so the rebuilt view gets the same layers as
    // before; a missing key reads as 0.
    if (savedInstanceState != null) {
      mScreenFlags = savedInstanceState.getInt(EXTRA_SCREEN_FLAGS);
    }

    return createSwipeBack(inflater, container, savedInstanceState);
  }

  private View createSwipeBack(final LayoutInflater inflater, final ViewGroup container, final
  Bundle savedInstanceState) {
    final View view;

    if ((mScreenFlags & FLAG_SCREEN_WITH_SWIPE_BACK) != 0) {
      final SwipeBackLayout swipeBackLayout = new SwipeBackLayout(inflater.getContext());
      view = swipeBackLayout;

      // The decor or bare content is inflated with the swipe layout as its container so it nests
      // inside it.
      swipeBackLayout.setContentView(createToolbarDecor(inflater, swipeBackLayout, savedInstanceState));
      swipeBackLayout.setContentShown(true, true);
    } else {
      view = createToolbarDecor(inflater, container, savedInstanceState);
    }

    return view;
  }

  private View createToolbarDecor(final LayoutInflater inflater, final ViewGroup container, final
  Bundle savedInstanceState) {
    final View view;

    if ((mScreenFlags & FLAG_SCREEN_WITH_TOOLBAR) != 0) {
      mSharedToolbar = false;

      // Inflated without attaching, because the caller places the returned view itself.
      final StandaloneToolbarDecor toolbarDecor = (StandaloneToolbarDecor) inflater
          .inflate(StandaloneToolbarDecor.getToolbarLayout(getActivity()), container, false);
      view = toolbarDecor;

      // Binding here replays any title or tab adapter set before the view existed.
      getToolbarControl().setToolbarDecor(toolbarDecor);

      final StandaloneToolbarContent contentParent = toolbarDecor.getToolbarContent();
      final View contentView = createContent(inflater, contentParent, savedInstanceState);
      contentParent.addView(contentView);
    } else {
      mSharedToolbar = true;

      view = createContent(inflater, container, savedInstanceState);
    }

    return view;
  }

  private View createContent(final LayoutInflater inflater, final ViewGroup container, final
      Bundle savedInstanceState) {
    // Keeps the innermost content so onViewCreated can hand it over instead of the outer wrapper.
    mContent = onCreateContentView(inflater, container, savedInstanceState);
    return mContent;
  }

  public View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, final
      Bundle savedInstanceState) {
    return null;
  }

  @Override public final void onViewCreated(final View view, final Bundle savedInstanceState) {
    // Subclasses receive the content view, not the root returned by onCreateView, which may be a
    // swipe or toolbar layer.
    onContentViewCreated(mContent, savedInstanceState);
  }

  public void onContentViewCreated(final View view, final Bundle savedInstanceState) {

  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // The control is created lazily, so it is absent if nothing asked for it.
    if (mToolbarControl != null) {
      mToolbarControl.destroy();
    }
  }

  @Override protected void onUserVisibleHintChanged(final boolean isVisibleToUser) {
    // Fragments with their own toolbar ignore visibility, since their decor was bound in
    // createToolbarDecor.
    if (mSharedToolbar) {
      if (isVisibleToUser) {
        final Activity activity = getActivity();

        // Only this activity type exposes a shared decor; for other activities the binding is left
        // as it was.
        if (activity instanceof BaseStandaloneToolbarActivity) {
          getToolbarControl().setToolbarDecor(
              ((BaseStandaloneToolbarActivity) activity).getToolbarDecor()
          );
        }
      } else {
        // Detach from the activity's shared toolbar decor while not visible.
        getToolbarControl().setToolbarDecor(null);
      }
    }
  }

  public void setScreenFlags(final int flags) {
    mScreenFlags = flags;
  }

  public void addScreenFlags(final int flags) {
    mScreenFlags |= flags;
  }

  public void removeScreenFlags(final int flags) {
    mScreenFlags &= ~flags;
  }

  public int getScreenFlags() {
    return mScreenFlags;
  }

  public ToolbarControl getToolbarControl() {
    if (mToolbarControl == null) {
      mToolbarControl = new ToolbarControl();
    }

    return mToolbarControl;
  }

  /**
   * Holds title and tab strip adapter independently of any decor, so values set while unbound are
   * applied once a decor is attached.
   */
  public static class ToolbarControl {
    private StandaloneToolbarDecor mToolbarDecor;

    private CharSequence mTitle;

    private SlidingTabStrip.TabStripAdapter mTabStripAdapter;

    void setToolbarDecor(final StandaloneToolbarDecor toolbarDecor) {
      // Rebinding the same decor does nothing; on a change the stored title and adapter are
      // replayed onto the new decor.
      if (mToolbarDecor != toolbarDecor) {
        mToolbarDecor = toolbarDecor;

        if (mTitle != null) {
          setTitle(mTitle);
        }

        if (mTabStripAdapter != null) {
          setTabStripAdapter(mTabStripAdapter);
        }
      }
    }

    /**
     * Blanks the bound decor's title and tab strip; the stored values become null too, so a later
     * rebinding replays nothing.
     */
    void destroy() {
      if (mTitle != null) {
        setTitle(null);
      }

      if (mTabStripAdapter != null) {
        setTabStripAdapter(null);
      }

      mTabStripAdapter = null;
    }

    /**
     * Stored even while unbound so setToolbarDecor can apply it later.
     */
    public void setTitle(final CharSequence title) {
      mTitle = title;

      if (mToolbarDecor != null) {
        mToolbarDecor.getToolbar().setTitle(mTitle);
      }
    }

    public void setTabStripAdapter(final SlidingTabStrip.TabStripAdapter tabStripAdapter) {
      mTabStripAdapter = tabStripAdapter;

      if (mToolbarDecor != null) {
        mToolbarDecor.getToolbarOverlay().setTabStripAdapter(mTabStripAdapter);
      }
    }
  }
}

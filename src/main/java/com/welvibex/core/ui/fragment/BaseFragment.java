package com.welvibex.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
  private FragmentCallback mFragmentCallback;
  private boolean mUserVisibleHintChanged;

  @Override public void onAttach(final Activity activity) {
    super.onAttach(activity);

    mFragmentCallback = getFragmentCallback(FragmentCallback.class);
  }

  @Override public void onDetach() {
    super.onDetach();

    mFragmentCallback = null;
  }

  @Override public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Gives subclasses one initial onUserVisibleHintChanged call with the current hint, unless
    // setUserVisibleHint already reported a change while the view existed. The flag is never reset,
    // so this fires at most once per instance.
    if (!mUserVisibleHintChanged) {
      mUserVisibleHintChanged = true;
      onUserVisibleHintChanged(getUserVisibleHint());
    }
  }

  @Override public void setUserVisibleHint(final boolean isVisibleToUser) {
    // Compared before calling super, because super overwrites the value getUserVisibleHint
    // returns.
    final boolean hintChanged = isVisibleToUser != getUserVisibleHint();

    super.setUserVisibleHint(isVisibleToUser);

    if (hintChanged) {
      // A change before the view exists, as a pager sets on its first page, still leaves the
      // initial call to onActivityCreated.
      mUserVisibleHintChanged |= getView() != null;
      onUserVisibleHintChanged(isVisibleToUser);
    }
  }

  protected void onUserVisibleHintChanged(final boolean isVisibleToUser) {

  }

  /**
   * Does nothing while detached, or when no parent fragment or activity implements
   * FragmentCallback.
   */
  public void finishFragment() {
    if (mFragmentCallback != null) {
      mFragmentCallback.onFragmentFinished(this);
    }
  }

  @SuppressWarnings("unchecked") public <T> T getFragmentCallback(final Class<T> callbackClass)
      throws ClassCastException {
    // Nearest parent fragment is checked first, then the activity and its parents; the first match
    // wins. Returns null when nothing matches. The unchecked cast holds because isAssignableFrom
    // was checked first.
    for (Object fragment = getParentFragment(); fragment != null; //
         fragment = ((Fragment) fragment).getParentFragment()) {
      if (callbackClass.isAssignableFrom(fragment.getClass())) {
        return (T) fragment;
      }
    }

    for (Activity activity = getActivity(); activity != null; //
         activity = activity.getParent()) {
      if (callbackClass.isAssignableFrom(activity.getClass())) {
        return (T) activity;
      }
    }

    return null;
  }

  public interface FragmentCallback {
    void onFragmentFinished(BaseFragment fragment);
  }
}

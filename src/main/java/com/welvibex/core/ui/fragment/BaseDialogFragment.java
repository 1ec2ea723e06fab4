/*
 * Support-library DialogFragment base whose onAttach only delegates to the superclass.
 */
package com.welvibex.core.ui.fragment;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
  @Override public void onAttach(final Activity activity) {
    super.onAttach(activity);
  }
}

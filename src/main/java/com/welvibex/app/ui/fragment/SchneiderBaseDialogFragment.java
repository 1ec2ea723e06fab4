/*
 * Subclasses BaseDialogFragment without adding any members or behaviour.
 */
package com.welvibex.app.ui.fragment;

import com.welvibex.core.ui.fragment.BaseDialogFragment;

public class SchneiderBaseDialogFragment extends BaseDialogFragment {
}

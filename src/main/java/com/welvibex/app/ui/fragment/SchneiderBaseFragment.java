/*
 * Subclasses BaseStandaloneToolbarFragment without adding any members or behaviour.
 */
package com.welvibex.app.ui.fragment;

import com.welvibex.core.ui.fragment.BaseStandaloneToolbarFragment;

public class SchneiderBaseFragment extends BaseStandaloneToolbarFragment {
}

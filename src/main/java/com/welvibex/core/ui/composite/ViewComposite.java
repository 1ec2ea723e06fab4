/*
 * Holds the root view given at construction and returns it to the composite classes built on it.
 */
package com.welvibex.core.ui.composite;

import android.view.View;

public class ViewComposite implements ViewCompositeAware {

	private final View mRoot;

	public ViewComposite(View root) {
		mRoot = root;
	}

	@Override
	public View getRoot() {
		return mRoot;
	}
}

/*
 * Contract for a composite that swaps between an empty view and a content view under its root.
 */
package com.welvibex.core.ui.composite;

import android.view.View;

interface ContentCompositeAware extends ViewCompositeAware {

	boolean isContentShown();

	View getEmpty();

	View getContent();

	void setContentShown(boolean shown);

	void setContentShown(boolean shown, boolean animate);
}

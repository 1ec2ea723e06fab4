/*
 * Contract exposing the root view that a composite works within.
 */
package com.welvibex.core.ui.composite;

import android.view.View;

interface ViewCompositeAware {

	View getRoot();
}

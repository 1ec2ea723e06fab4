/*
 * A plain FrameLayout with the three standard view constructors; StandaloneToolbarDecor finds it
 * by id and measures it into the height left below the overlay.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class StandaloneToolbarContent extends FrameLayout {

	public StandaloneToolbarContent(Context context) {
		super(context);
	}

	public StandaloneToolbarContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StandaloneToolbarContent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}

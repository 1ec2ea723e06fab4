/*
 * Wraps its children in a FrameLayout whose foreground is a rounded-corner drawable from
 * resources, so the drawable is painted over whatever content is placed inside. All three
 * constructors apply it, so it works both from code and from XML inflation.
 */
package com.welvibex.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welvibex.app.R;

/**
 * 在View上方覆盖一个圆角前景Drawable
 */
public class SchneiderRoundCornerOverlay extends FrameLayout {

	public SchneiderRoundCornerOverlay(Context context) {
		super(context);
		initialize(context);
	}

	public SchneiderRoundCornerOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public SchneiderRoundCornerOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		this.setForeground(this.getResources().getDrawable(R.drawable.app_round_corner_foreground));
	}

}

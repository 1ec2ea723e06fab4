/*
 * A TextView whose paint draws underlined, anti-aliased text; setFlags replaces all existing paint
 * flags with the underline flag before anti-aliasing is switched back on.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class UnderlineText extends TextView {

	public UnderlineText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		TextPaint paint = getPaint();
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		paint.setAntiAlias(true);
	}

}

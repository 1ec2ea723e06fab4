/*
 * Support-library Toolbar subclass whose three constructors hand their context, attributes and
 * default style straight to Toolbar without adding behavior.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

public class CenterTitleToolbar extends Toolbar {
  private CharSequence mTitleText;

  public CenterTitleToolbar(Context context) {
    super(context);
  }

  public CenterTitleToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CenterTitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}

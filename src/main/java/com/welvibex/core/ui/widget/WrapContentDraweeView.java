/*
 * A Fresco drawee view that loads images from a URI through a pipeline controller builder created
 * once per view. Each setImageURI call builds a new controller from that same builder and passes
 * the current controller in as the old one. It then installs the result on the view.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;

public class WrapContentDraweeView extends GenericDraweeView {

	private PipelineDraweeControllerBuilder mPipelineDraweeControllerBuilder;

	public WrapContentDraweeView(Context context) {
		super(context);
		initialize();
	}

	public WrapContentDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public WrapContentDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public WrapContentDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
		initialize();
	}

	private void initialize() {
		if (!isInEditMode()) {
			// In the layout editor no builder is created, so setImageURI must not be called there.
			mPipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		setImageURI(uri, null);
	}

	@SuppressWarnings("ConstantConditions")
	public void setImageURI(Uri uri, @Nullable Object callerContext) {
		// The builder is shared across calls, so each call overwrites the caller context and URI
		// set by the previous one.
		DraweeController controller = mPipelineDraweeControllerBuilder
				.setCallerContext(callerContext)
				.setUri(uri)
				.setOldController(getController())
				.build();
		setController(controller);
	}

}

/*
 * Entry screen with no UI of its own. It forwards the launch URI to ProjectsActivity, routing
 * through SplashActivity first when the application is not initialized, and then finishes.
 */
package com.welvibex.app.ui.activity.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvibex.app.application.manager.ApplicationManager;

public class LaunchDispatcherActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dispatchLaunch();

		finish();
	}

	private void dispatchLaunch() {
		final Intent intent = ProjectsActivity.makeIntent(this, getIntent().getData());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if( !ApplicationManager.getDefault().isInitialized() ) {
			startActivity(SplashActivity.makeIntent(this, intent));
		} else {
			startActivity(intent);
		}
	}
}

/*
 * Common activity base that hands over to the restore action when the application is not
 * initialized. It also makes the toolbar's home item behave like Back.
 */
package com.welvibex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.welvibex.app.SchneiderConstants;
import com.welvibex.app.application.manager.ApplicationManager;
import com.welvibex.core.ui.activity.BaseStandaloneToolbarActivity;

public class SchneiderBaseActivity extends BaseStandaloneToolbarActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Application state was lost (e.g. process restart): hand over to the restore flow
		if( !ApplicationManager.getDefault().isInitialized() ) {
			final Intent intent = new Intent();

			intent.setAction(SchneiderConstants.ACTION_RESTORE);
			// SINGLE_TOP reuses a restore screen already at the top of the stack instead of
			// stacking another one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			// Zero animations make the hand-over invisible, and finish removes this screen from
			// the back stack.
			overridePendingTransition(0, 0);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean result;

		if( item.getItemId() == android.R.id.home ) {
			onBackPressed();

			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}

/*
 * Lists projects, lets the user create, open, export or delete one, and opens projects named by
 * incoming links. ProjectsManager supplies the list, and the activity listens for its changes only
 * while resumed, refreshing on each resume. A link path either matches a stored project, which is
 * opened directly, or is loaded through a SpecLoader whose result is imported as a project and
 * opened. Row buttons in ProjectsHolder call back into the activity with that row's project.
 */
package com.welvibex.app.ui.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.ExportManager;
import com.welvibex.app.application.manager.ProjectsManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.Spec;
import com.welvibex.app.ui.activity.SchneiderBaseActivity;
import com.welvibex.app.ui.fragment.impl.CreateProjectDialogFragment;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.ui.composite.RecyclerComposite;
import com.welvibex.core.ui.widget.DateText;
import com.welvibex.core.ui.widget.LoadingDialogHelper;

public class ProjectsActivity extends SchneiderBaseActivity {

	private RecyclerComposite mRecyclerComposite;
	/**
	 * Kept in a field so the same instance registered in onResume can be unregistered in onPause.
	 */
	private final ProjectsManager.OnProjectsChangedListener mOnProjectsChangedListener = new ProjectsManager.OnProjectsChangedListener() {
		@Override
		public void onProjectsChanged(final ProjectsManager manager) {
			ProjectsActivity.this.onProjectsChanged();
		}
	};
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch( v.getId() ) {
				case R.id.action_add:
					onAddClick();
					break;
			}
		}
	};
	/**
	 * The loader shows a loading dialog on start and dismisses it on success, failure and cancel
	 * before reporting the outcome.
	 */
	private final ExportManager.SpecLoader mSpecLoader = new ExportManager.SpecLoader() {
		private final LoadingDialogHelper mLoadingDialogHelper = new LoadingDialogHelper();

		@Override
		protected void onStart() {
			mLoadingDialogHelper.show(ProjectsActivity.this, R.layout.app_loading_dialog, null);
		}

		@Override
		protected void onSuccess(final Spec spec, final String path) {
			mLoadingDialogHelper.dismiss();

			onLoadSpecSuccess(spec, path);
		}

		@Override
		protected void onFailed() {
			mLoadingDialogHelper.dismiss();

			onLoadSpecFailed();
		}

		@Override
		protected void onCancel() {
			mLoadingDialogHelper.dismiss();
		}
	};

	/**
	 * A null uri leaves the intent without data, so handleDeepLink does nothing for it.
	 */
	public static Intent makeIntent(final Context context, final Uri uri) {
		final Intent intent = new Intent(context, ProjectsActivity.class);

		if( uri != null ) intent.setData(uri);

		return intent;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentViewWithToolbar(R.layout.activity_projects);

		initComponent();

		// Handled here and in onNewIntent, so both a fresh launch and a reused instance follow the
		// link. A screen recreated from its saved state has followed it already.
		if( savedInstanceState == null ) handleDeepLink(getIntent());
	}

	private void initComponent() {
		final ActionBar actionBar = getSupportActionBar();

		// Hides the up arrow, whose home item the base class would otherwise treat as Back.
		if( actionBar != null ) actionBar.setDisplayHomeAsUpEnabled(false);

		// Needs the content view set first, since the composite is built from the window's view
		// tree and the add button lookup below depends on it.
		mRecyclerComposite = new RecyclerComposite(getWindow().getDecorView());
		mRecyclerComposite.setAdapter(new ProjectsAdapter(this));

		findViewById(R.id.action_add).setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);

		handleDeepLink(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops any spec load still in progress when the screen goes away.
		mSpecLoader.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ProjectsManager.getDefault().registerOnProjectsChangedListener(mOnProjectsChangedListener);

		// Refreshes right away, because changes made while paused were not delivered to the
		// listener.
		onProjectsChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();

		ProjectsManager.getDefault().unregisterOnProjectsChangedListener(mOnProjectsChangedListener);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch( item.getItemId() ) {
			case R.id.menu_settings:
				onSettingsClick();
				break;
		}

		// The settings item also reaches the base class, so the return value always comes from it.
		return super.onOptionsItemSelected(item);
	}

	void onLoadSpecSuccess(final Spec spec, final String path) {
		// A null from importSpec counts as failure and shows the same toast as a failed load.
		final Project project = ProjectsManager.getDefault().importSpec(spec, path);

		if( project != null ) {
			openProject(project);
		} else {
			onLoadSpecFailed();
		}
	}

	void onLoadSpecFailed() {
		Toast.makeText(this, R.string.app_import_quotation_failed, Toast.LENGTH_SHORT).show();
	}

	void onSettingsClick() {
		startActivity(SettingsActivity.makeIntent(this));
	}

	void onProjectsChanged() {
		// Skips the refresh while the list has not been built yet.
		if( mRecyclerComposite != null ) {
			((ProjectsAdapter) mRecyclerComposite.getAdapter()).setData(ProjectsManager.getDefault().getProjects());
		}
	}

	void onAddClick() {
		new CreateProjectDialogFragment().show(getSupportFragmentManager());
	}

	void onBrowseClick(final Project project) {
		openProject(project);
	}

	void onExportClick(final Project project) {
		// Bundles the project, its switchboards and the current quotation into an exporter, which
		// sends them from this activity.
		ExportManager.getDefault().newSpecExporter(project,
				SwitchBoardsManager.getDefault().getSwitchBoards(project.id),
				QuotationManager.getDefault().getQuotation()).send(this);
	}

	void onDeleteClick(final Project project) {
		// The list changes here only through the change listener or the next onResume.
		ProjectsManager.getDefault().delete(project.id);
	}

	private void handleDeepLink(final Intent intent) {
		final Uri data = intent.getData();

		if( data != null ) {
			// Only the URI path is used as the lookup key, so scheme, host and query are ignored.
			final String path = data.getPath();
			final Project project = ProjectsManager.getDefault().queryByPath(path);

			if( project != null ) {
				openProject(project);
			} else {
				// An unknown path is loaded as a spec, and the loader callbacks then import and
				// open it or show the failure toast.
				mSpecLoader.execute(path);
			}
		}
	}

	private void openProject(final Project project) {
		startActivity(QuotationActivity.makeIntent(this, project));
	}

	private class ProjectsHolder extends DataRecyclerAdapter.DataViewHolder<Project> {

		private final TextView name;
		private final DateText create;
		private final DateText update;

		public ProjectsHolder(final LayoutInflater inflater, final ViewGroup parent, final int layout) {
			super(inflater, parent, layout);

			name = (TextView) itemView.findViewById(R.id.name);
			create = (DateText) itemView.findViewById(R.id.create);
			update = (DateText) itemView.findViewById(R.id.update);

			itemView.findViewById(R.id.action_browse).setOnClickListener(this);
			itemView.findViewById(R.id.action_export).setOnClickListener(this);
			itemView.findViewById(R.id.action_delete).setOnClickListener(this);
		}

		public void setData(final Project data, final int position) {
			super.setData(data);

			// Odd positions are marked selected, so rows 1, 3, 5 and so on differ from even rows
			// through the selected state.
			itemView.setSelected(position % 2 != 0);
			name.setText(data.name);
			create.setDate(data.create);
			update.setDate(data.update);
		}

		@Override
		public void onClick(final View v) {
			// A tap on the row itself goes to the base holder's handling, and only the three
			// action buttons are routed here.
			if( v == itemView ) {
				super.onClick(v);
			} else {
				switch( v.getId() ) {
					case R.id.action_browse:
						onBrowseClick(getData());
						break;
					case R.id.action_export:
						onExportClick(getData());
						break;
					case R.id.action_delete:
						onDeleteClick(getData());
						break;
				}
			}
		}
	}

	private class ProjectsAdapter extends DataRecyclerAdapter<Project, ProjectsHolder> {

		public ProjectsAdapter(final Context context) {
			super(context);
		}

		@Override
		public ProjectsHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			return new ProjectsHolder(getInflater(), parent, R.layout.item_project);
		}

		@Override
		public void onBindViewHolder(final ProjectsHolder holder, final int position) {
			// Passes the position along so the holder can set the alternating selected state.
			holder.setData(getItem(position), position);
		}
	}
}

/*
 * Shows a project's sums in two tabs, a per-sum view and a total view, and hosts SumFragment or
 * SumTotalMasterFragment in R.id.fragment_sum. onCreate loads the current quotation and the
 * project's switchboards and updates their stats. Fragments then read both through getQuotation
 * and getSwitchBoards. Export passes the project, switchboards and quotation to an exporter, and
 * the "by switch board" button finishes this screen. A back press goes to FullscreenComposite
 * first.
 */
package com.welvibex.app.ui.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.ExportManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.ui.activity.SchneiderBaseActivity;
import com.welvibex.app.ui.composite.FullscreenComposite;
import com.welvibex.app.ui.fragment.impl.SumFragment;
import com.welvibex.app.ui.fragment.impl.SumOverviewFragment;
import com.welvibex.app.ui.fragment.impl.SumTotalFragment;
import com.welvibex.app.ui.fragment.impl.SumTotalMasterFragment;

public class SumActivity extends SchneiderBaseActivity implements SumFragment.FragmentCallback, SumTotalFragment.FragmentCallback,
        SumOverviewFragment.FragmentCallback {

    public static final String EXTRA_PROJECT = "com.welvibex.app.ui.activity.impl.SumActivity.intent.extra.PROJECT";
    public static final String EXTRA_TOTAL = "com.welvibex.app.ui.activity.impl.SumActivity.intent.extra.TOTAL";

    public static Intent makeIntent(Context context, Project project, boolean isTotal) {
        final Intent intent = new Intent(context, SumActivity.class);
        intent.putExtra(EXTRA_PROJECT, project);
        intent.putExtra(EXTRA_TOTAL, isTotal);
        return intent;
    }

    private FullscreenComposite mFullscreenComposite;
    private int mTab;
    private Project mProject;
    private Quotation mQuotation;
    private SwitchBoards mSwitchBoards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // EXTRA_TOTAL set to true opens the total tab; when it is false or missing, the sum tab
        // opens.
        mTab = intent.getBooleanExtra(EXTRA_TOTAL, false) ? R.id.tab_sum_total : R.id.tab_sum;
        mProject = (Project) intent.getSerializableExtra(EXTRA_PROJECT);
        mQuotation = QuotationManager.getDefault().getQuotation();
        // EXTRA_PROJECT must be present, since mProject.id is read here.
        mSwitchBoards = SwitchBoardsManager.getDefault().getSwitchBoards(mProject.id);
        // Stats are updated before the content view and fragments are created, so fragments
        // calling getSwitchBoards get the updated values.
        SwitchBoardsManager.updateStats(mSwitchBoards, mQuotation, true);
        setContentViewWithToolbar(R.layout.activity_sum);
        initComponent();
    }

    private void initComponent() {
        mFullscreenComposite = new FullscreenComposite(this);
        findViewById(R.id.action_by_switch_board).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_switch_boards_export).setOnClickListener(mOnClickListener);
        final RadioGroup tabs = (RadioGroup) findViewById(R.id.tabs);
        // The tab is checked before the listener is attached, so this check doesn't reach
        // onTabChanged; the next line loads the first fragment once, directly.
        tabs.check(mTab);
        tabs.setOnCheckedChangeListener(mOnCheckedChangeListener);
        onTabChanged(mTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFullscreenComposite.syncState();
    }

    @Override
    public void onBackPressed() {
        // The fullscreen composite handles back first; the activity's default back runs only when
        // the composite returns false.
        if (!mFullscreenComposite.onBackPressed()) {
            super.onBackPressed();
        }
    }

    void onBySwitchBoardClick() {
        finish();
    }

    void onTabChanged(int tab) {
        final Fragment fragment;
        switch (tab) {
            case R.id.tab_sum:
                fragment = SumFragment.newInstance();
                break;
            case R.id.tab_sum_total:
                fragment = SumTotalMasterFragment.newInstance();
                break;
            default:
                // Only the two tab ids are allowed; any other id throws.
                throw new IllegalStateException("Illegal tab: " + tab);
        }
        // replace keeps a single fragment in the container, so switching tabs swaps it rather than
        // stacking.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_sum, fragment).commit();
    }

    void onExportClick() {
        ExportManager.getDefault().newSumExporter(mProject, mSwitchBoards, mQuotation).send(this);
    }

    @Override
    public Quotation getQuotation() {
        return mQuotation;
    }

    @Override
    public SwitchBoards getSwitchBoards() {
        return mSwitchBoards;
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_by_switch_board:
                    onBySwitchBoardClick();
                    break;
                case R.id.action_switch_boards_export:
                    onExportClick();
                    break;
            }
        }

    };

    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // If the same id is reported again, the fragment is not recreated.
            if (mTab != checkedId) {
                mTab = checkedId;
                onTabChanged(checkedId);
            }
        }

    };

}

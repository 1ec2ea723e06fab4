/*
 * Shows a project's quotation catalogue in two levels of tabs next to the project's switch boards,
 * keeps the boards' total price on screen, and routes board edits from fragments and dialogs. The
 * project comes from the intent and its boards from SwitchBoardsManager in onCreate; the quotation
 * is read from QuotationManager in onPostCreate, once the layout fragments can be found. Each tab
 * RadioGroup stores its selected bean in its tag, and the shared checked-change listener passes a
 * new selection down to the quotation or switch board fragment. Every board mutation ends in
 * onSwitchBoardChanged, which updates the project and the price label, and the boards are saved on
 * each onPause.
 */
package com.welvibex.app.ui.activity.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welvibex.app.R;
import com.welvibex.app.SchneiderConstants;
import com.welvibex.app.application.manager.CountriesManager;
import com.welvibex.app.application.manager.ExportManager;
import com.welvibex.app.application.manager.PricesManager;
import com.welvibex.app.application.manager.ProjectsManager;
import com.welvibex.app.application.manager.QuotationManager;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoardCategory;
import com.welvibex.app.bean.SwitchBoardItem;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.ui.activity.SchneiderBaseActivity;
import com.welvibex.app.ui.composite.FullscreenComposite;
import com.welvibex.app.ui.fragment.impl.CopySwitchBoardDialogFragment;
import com.welvibex.app.ui.fragment.impl.CreateSwitchBoardDialogFragment;
import com.welvibex.app.ui.fragment.impl.EditSwitchBoardsDialogFragment;
import com.welvibex.app.ui.fragment.impl.QuotationFragment;
import com.welvibex.app.ui.fragment.impl.SwitchBoardFragment;
import com.welvibex.app.util.CommonUtils;
import com.welvibex.core.ui.widget.LoadingDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the add and copy callbacks of the two fragments and the create-board dialog callback,
 * so those fragments and dialogs report back through this activity instead of changing the screen
 * themselves.
 */
public class QuotationActivity extends SchneiderBaseActivity implements QuotationFragment.FragmentCallback, SwitchBoardFragment.FragmentCallback, CreateSwitchBoardDialogFragment.FragmentCallback {
    /**
     * onCreate reads this Serializable Project and uses mProject.id at once, so every launch must
     * carry it; makeIntent puts it there.
     */
    public static final String EXTRA_PROJECT = "com.welvibex.app.ui.activity.impl.QuotationActivity.intent.extra.PROJECT";

    public static Intent makeIntent(Context context, Project project) {
        Intent intent = new Intent(context, QuotationActivity.class);
        intent.putExtra(EXTRA_PROJECT, project);
        return intent;
    }

    /**
     * Request code that onActivityResult matches to refresh after SettingsActivity returns.
     */
    private static final int REQUEST_SETTINGS = 1;

    private FullscreenComposite mFullscreenComposite;
    private QuotationFragment mQuotationFragment;
    private SwitchBoardFragment mSwitchBoardFragment;

    /**
     * One listener serves all eight toolbar buttons bound in initComponent and dispatches on view
     * id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_expand: {
                    // The button's selected state is the expand flag: each click flips it and
                    // passes the new value on.
                    boolean selected = view.isSelected();
                    view.setSelected(!selected);
                    onExpandChanged(!selected);
                    break;
                }

                case R.id.action_hide_quotation: {
                    onHideClick(true);
                    break;
                }

                case R.id.action_switch_boards_sum: {
                    onSumClick(false);
                    break;
                }

                case R.id.action_switch_boards_sum_total: {
                    onSumClick(true);
                    break;
                }

                case R.id.action_switch_boards_export: {
                    onExportClick();
                    break;
                }

                case R.id.action_switch_boards_edit: {
                    onEditSwitchBoardsClick();
                    break;
                }

                case R.id.action_switch_boards_add: {
                    onCreateSwitchBoardClick();
                    break;
                }

                case R.id.action_hide_switch_boards: {
                    onHideClick(false);
                    break;
                }
            }
        }
    };

    /**
     * Attached only to switch board tabs, whose tag is the SwitchBoard they show; the event is
     * consumed even when the tag is something else.
     */
    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof SwitchBoard) {
                onSwitchBoardTabLongClick(view, (SwitchBoard) tag);
            }
            return true;
        }
    };

    /**
     * Shared by the three tab groups. Each group's tag holds the bean last passed on, so a change
     * reaches the fragments only when the checked tab carries a different object. Because the
     * populate methods clear the tag first, the check made after a rebuild always counts as a
     * change.
     */
    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (group.getId()) {
                case R.id.quotation_tabs_1:
                case R.id.quotation_tabs_2: {
                    QuotationItem last = (QuotationItem) group.getTag();
                    // Each RadioButton's tag is the QuotationItem it was inflated for in
                    // populateQuotationTabs.
                    QuotationItem curr = (QuotationItem) group.findViewById(checkedId).getTag();
                    if (curr != last) {
                        group.setTag(curr);
                        if (group.getId() == R.id.quotation_tabs_1) {
                            onQuotationTabs1Changed(curr);
                        } else {
                            onQuotationTabs2Changed(curr);
                        }
                    }
                    break;
                }

                case R.id.switch_board_tabs: {
                    SwitchBoard last = (SwitchBoard) group.getTag();
                    SwitchBoard curr = (SwitchBoard) group.findViewById(checkedId).getTag();
                    if (curr != last) {
                        group.setTag(curr);
                        onSwitchBoardTabsChanged(curr);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Loads the quotation for a country id. A loading dialog stays up from onStart until success,
     * failure or cancel.
     */
    private final QuotationManager.QuotationLoader mQuotationLoader = new QuotationManager.QuotationLoader() {
        private final LoadingDialogHelper mLoadingDialogHelper = new LoadingDialogHelper();

        @Override
        protected void onStart() {
            mLoadingDialogHelper.show(QuotationActivity.this, R.layout.app_loading_dialog, null);
        }

        @Override
        protected void onSuccess(Quotation quotation) {
            mLoadingDialogHelper.dismiss();
            // Hands the loaded quotation to the shared manager, whose getQuotation() is what
            // onPostCreate reads.
            QuotationManager.getDefault().setQuotation(quotation);
            // init is false, so a finished load does not run invalidateQuotation and start another
            // load.
            onLoadQuotationSuccess(quotation, false);
        }

        @Override
        protected void onFailed() {
            mLoadingDialogHelper.dismiss();
            onLoadQuotationFailed();
        }

        @Override
        protected void onCancel() {
            mLoadingDialogHelper.dismiss();
        }
    };

    private Project mProject;
    /**
     * Set only by onLoadQuotationSuccess, which runs before any tab is built, so the tab handlers
     * can read its references.
     */
    private Quotation mQuotation;
    /**
     * Loaded in onCreate for the project id, mutated in place by the board actions, and written
     * back in onPause.
     */
    private SwitchBoards mSwitchBoards;
    private TextView mPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ============================================================
        // handle parameters
        // ============================================================
        mProject = (Project) getIntent().getSerializableExtra(EXTRA_PROJECT);
        mSwitchBoards = SwitchBoardsManager.getDefault().getSwitchBoards(mProject.id);

        // ============================================================
        // setup layout
        // ============================================================
        setContentViewWithToolbar(R.layout.activity_quotation);

        // ============================================================
        // initialize components
        // ============================================================
        initComponent();
    }

    /**
     * Must run after setContentViewWithToolbar, because every lookup here resolves against that
     * layout.
     */
    private void initComponent() {
        // ============================================================
        // find components
        // ============================================================
        mPrice = (TextView) findViewById(R.id.switch_boards_price);

        // ============================================================
        // fullscreen support
        // ============================================================
        mFullscreenComposite = new FullscreenComposite(this);

        // ============================================================
        // set event handlers
        // ============================================================
        findViewById(R.id.action_expand).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_switch_boards_sum).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_switch_boards_sum_total).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_switch_boards_export).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_switch_boards_edit).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_switch_boards_add).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_hide_quotation).setOnClickListener(mOnClickListener);
        findViewById(R.id.action_hide_switch_boards).setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mQuotationFragment = (QuotationFragment) fragmentManager.findFragmentById(R.id.fragment_quotation);
        // Both fragments are declared in the layout, so they are looked up here after onCreate has
        // set the content view.
        mSwitchBoardFragment = (SwitchBoardFragment) fragmentManager.findFragmentById(R.id.fragment_switch_board);

        // init is true: after the screen is built from the held quotation, invalidateQuotation
        // decides whether the selected country needs a fresh load.
        onLoadQuotationSuccess(QuotationManager.getDefault().getQuotation(), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a load still running so its callbacks do not update a destroyed screen.
        mQuotationLoader.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFullscreenComposite.syncState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        long startTime = SystemClock.uptimeMillis();
        // The save runs on the main thread during pause, so its duration is logged.
        SwitchBoardsManager.getDefault().saveSwitchBoards(mSwitchBoards);
        Log.d(SchneiderConstants.TAG, String.format("QuotationActivity::paused in %1$d ms.", SystemClock.uptimeMillis() - startTime));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SETTINGS: {
                // Only on RESULT_OK: the quotation is checked again against the selected country,
                // and the price label is formatted again.
                if (resultCode == RESULT_OK) {
                    invalidateQuotation();
                    invalidatePrice();
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back undoes one step at a time. The fullscreen composite goes first, then a hidden
        // quotation panel is shown, then a hidden switch boards panel is shown. The activity
        // closes only when both panels are visible.
        if (!mFullscreenComposite.onBackPressed()) {
            View quotationPanel = findViewById(R.id.quotation_panel);
            if (quotationPanel.getVisibility() != View.VISIBLE) {
                quotationPanel.setVisibility(View.VISIBLE);
            } else {
                View switchBoardsPanel = findViewById(R.id.switch_boards_panel);
                if (switchBoardsPanel.getVisibility() != View.VISIBLE) {
                    switchBoardsPanel.setVisibility(View.VISIBLE);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_settings: {
                onSettingsClick();
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Forwards to the switch board fragment, which adds the item to whichever board it currently
     * shows.
     */
    @Override
    public void onAdd(QuotationItem item, int multiplier) {
        mSwitchBoardFragment.add(item, multiplier);
    }

    /**
     * Common end step of every board mutation: the project is updated by id and the total price is
     * recomputed.
     */
    @Override
    public void onSwitchBoardChanged() {
        ProjectsManager.getDefault().update(mProject.id);
        invalidatePrice();
    }

    /**
     * The dialog chooses the target board. The category is added to it using the current
     * quotation, and the tabs are rebuilt with that board selected, so the screen moves to it.
     */
    @Override
    public void onCopy(SwitchBoard src, final SwitchBoardCategory category) {
        new CopySwitchBoardDialogFragment().setTarget(mSwitchBoards, src).setCallback(new CopySwitchBoardDialogFragment.FragmentCallback() {
            @Override
            public void onSwitchBoardCopied(SwitchBoard dst) {
                SwitchBoardsManager.addSwitchBoardCategory(dst, category, mQuotation);
                populateSwitchBoardTabs(dst);
                onSwitchBoardChanged();
            }
        }).show(getSupportFragmentManager());
    }

    /**
     * Same flow as copying a category, but adds one item to the chosen board.
     */
    @Override
    public void onCopy(SwitchBoard src, final SwitchBoardItem item) {
        new CopySwitchBoardDialogFragment().setTarget(mSwitchBoards, src).setCallback(new CopySwitchBoardDialogFragment.FragmentCallback() {
            @Override
            public void onSwitchBoardCopied(SwitchBoard dst) {
                SwitchBoardsManager.addSwitchBoardItem(dst, item, mQuotation);
                populateSwitchBoardTabs(dst);
                onSwitchBoardChanged();
            }
        }).show(getSupportFragmentManager());
    }

    @Override
    public void onCreateSwitchBoard(String name) {
        // The new board is passed as the selection, so its tab becomes checked and the fragment
        // switches to it.
        final SwitchBoard switchBoard = SwitchBoardsManager.createSwitchBoard(mSwitchBoards, name);
        populateSwitchBoardTabs(switchBoard);
        onSwitchBoardChanged();
    }

    /**
     * Order matters: stats are recomputed against the new quotation, the fragment gets the
     * quotation, and only then are the tabs rebuilt and the price refreshed.
     */
    void onLoadQuotationSuccess(Quotation quotation, boolean init) {
        mQuotation = quotation;

        if (mSwitchBoards != null) {
            SwitchBoardsManager.updateStats(mSwitchBoards, quotation, true);
        }

        if (mSwitchBoardFragment != null) {
            mSwitchBoardFragment.setQuotation(quotation);
        }

        // Checking a tab in group 1 fires the listener, which leads to onQuotationTabs1Changed,
        // then populateQuotationTabs2, then onQuotationTabs2Changed, and finally fills the
        // quotation fragment.
        populateQuotationTabs1(quotation.data);
        // Passing null keeps whichever board the tab group last had selected.
        populateSwitchBoardTabs(null);

        invalidatePrice();

        if (init) {
            invalidateQuotation();
        }
    }

    void onLoadQuotationFailed() {
        Toast.makeText(this, R.string.app_load_quotation_failed, Toast.LENGTH_SHORT).show();
    }

    void onSettingsClick() {
        startActivityForResult(SettingsActivity.makeIntent(this), REQUEST_SETTINGS);
    }

    /**
     * Group 2 lists the selected item's children followed by all of the quotation's references.
     * For example, 3 children and 2 references give 5 tabs. With no selection, only the references
     * are listed.
     */
    void onQuotationTabs1Changed(QuotationItem item) {
        List<QuotationItem> items = new ArrayList<>();

        // read from item's children
        if (item != null && item.children != null) {
            items.addAll(item.children);
        }

        // read from quotation's member
        items.addAll(mQuotation.references);

        populateQuotationTabs2(items);
    }

    void onQuotationTabs2Changed(QuotationItem item) {
        if (mQuotationFragment != null) {
            // A null item clears the fragment's list.
            mQuotationFragment.setItems(item != null ? item.children : null);
        }
    }

    void onSwitchBoardTabsChanged(SwitchBoard switchBoard) {
        if (mSwitchBoardFragment != null) {
            mSwitchBoardFragment.setSwitchBoard(switchBoard);
        }
    }

    void onExpandChanged(boolean expand) {
        if (mQuotationFragment != null) {
            mQuotationFragment.setExpand(expand);
        }
    }

    void onSumClick(boolean total) {
        // total is true only for the sum-total button.
        startActivity(SumActivity.makeIntent(this, mProject, total));
    }

    void onExportClick() {
        ExportManager.getDefault().newSumExporter(mProject, mSwitchBoards, mQuotation).send(this);
    }

    void onEditSwitchBoardsClick() {
        // After the edits, the tabs are rebuilt keeping the old selection if that board still
        // exists, otherwise the first tab is checked.
        new EditSwitchBoardsDialogFragment().setSwitchBoards(mSwitchBoards).setCallback(new EditSwitchBoardsDialogFragment.FragmentCallback() {
            @Override
            public void onSwitchBoardsChanged() {
                populateSwitchBoardTabs(null);
                onSwitchBoardChanged();
            }
        }).show(getSupportFragmentManager());
    }

    void onCreateSwitchBoardClick() {
        // The dialog is pre-filled with a name allocated from the existing boards. Confirming it
        // comes back through onCreateSwitchBoard of the callback this activity implements.
        new CreateSwitchBoardDialogFragment()
                .setName(SwitchBoardsManager.allocateSwitchBoardName(mSwitchBoards))
                .show(getSupportFragmentManager());
    }

    /**
     * At most one panel is hidden at a time. While either panel is hidden, both hide buttons show
     * it again. For example, with the quotation panel hidden, pressing hide on the switch boards
     * shows the quotation panel instead of hiding the boards.
     */
    void onHideClick(boolean quotation) {
        View quotationPanel = findViewById(R.id.quotation_panel);
        View switchBoardsPanel = findViewById(R.id.switch_boards_panel);
        if (quotationPanel.getVisibility() != View.VISIBLE) {
            quotationPanel.setVisibility(View.VISIBLE);
        } else if (switchBoardsPanel.getVisibility() != View.VISIBLE) {
            switchBoardsPanel.setVisibility(View.VISIBLE);
        } else if (quotation) {
            quotationPanel.setVisibility(View.GONE);
        } else {
            switchBoardsPanel.setVisibility(View.GONE);
        }
    }

    void onSwitchBoardTabLongClick(View view, final SwitchBoard switchBoard) {
        if (mSwitchBoards != null && switchBoard != null) {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.menu_switch_board);
            // Delete is hidden when at most one board exists, so this menu cannot remove the last
            // board.
            if (mSwitchBoards.children.size() <= 1) {
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.menu_switch_board_delete);
                menuItem.setVisible(false);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_switch_board_copy: {
                            onCopySwitchBoardClick(switchBoard);
                            return true;
                        }

                        case R.id.menu_switch_board_empty: {
                            onEmptySwitchBoardClick(switchBoard);
                            return true;
                        }

                        case R.id.menu_switch_board_delete: {
                            onDeleteSwitchBoardClick(switchBoard);
                            return true;
                        }
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    }

    void onCopySwitchBoardClick(final SwitchBoard src) {
        new CopySwitchBoardDialogFragment().setTarget(mSwitchBoards, src).setCallback(new CopySwitchBoardDialogFragment.FragmentCallback() {
            @Override
            public void onSwitchBoardCopied(SwitchBoard dst) {
                // Unlike the category and item copies, the whole source board is merged into the
                // target.
                SwitchBoardsManager.addSwitchBoard(dst, src, mQuotation);
                populateSwitchBoardTabs(dst);
                onSwitchBoardChanged();

                if (mSwitchBoardFragment != null) {
                    mSwitchBoardFragment.invalidateSwitchBoard(); // dst may be the board on screen
                }
            }
        }).show(getSupportFragmentManager());
    }

    void onDeleteSwitchBoardClick(SwitchBoard switchBoard) {
        // If the deleted board was selected, no tab matches its id any more, so the first tab is
        // checked.
        SwitchBoardsManager.deleteSwitchBoard(mSwitchBoards, switchBoard);
        populateSwitchBoardTabs(null); // invalidate switch board tabs
        onSwitchBoardChanged();
    }

    void onEmptySwitchBoardClick(SwitchBoard switchBoard) {
        // The tabs are left as they are because the board still exists; only its contents and the
        // price change.
        SwitchBoardsManager.emptySwitchBoard(switchBoard);
        onSwitchBoardChanged();

        if (mSwitchBoardFragment != null) {
            mSwitchBoardFragment.invalidateSwitchBoard(); // invalidate categories and items
        }
    }

    private void invalidateQuotation() {
        QuotationManager quotationManager = QuotationManager.getDefault();
        // A dirty quotation is always reloaded for the selected country.
        if (mQuotation.dirty) {
            mQuotationLoader.execute(CountriesManager.getDefault().getSelectedCountryId());
        } else {
            String lastId = mQuotation.id;
            String currId = CountriesManager.getDefault().getSelectedCountryId();

            // Both ids are reduced to null when the manager holds no data for them. For example,
            // loaded "A" with data and selected "B" with data differ, so "B" is loaded; if neither
            // has data, both are null and nothing loads.
            if (!quotationManager.hasData(lastId)) {
                lastId = null;
            }

            // reload when the selected country's data differs from the loaded one
            if (!CommonUtils.isSame(lastId, quotationManager.hasData(currId) ? currId : null)) {
                mQuotationLoader.execute(currId);
            }
        }
    }

    private void invalidatePrice() {
        double price = 0.0;
        if (mSwitchBoards != null) {
            // Stats are recomputed without a quotation. With no boards, the label shows 0.0
            // formatted.
            SwitchBoardsManager.updateStats(mSwitchBoards, null, false);
            price = mSwitchBoards.stats.price;
        }
        mPrice.setText(PricesManager.getDefault().formatPriceWithSymbol(price, true));
    }

    private void populateQuotationTabs1(List<QuotationItem> items) {
        // No tabs means no check event will fire, so the downstream step is called directly with
        // null.
        if (!populateQuotationTabs(items, R.id.quotation_tabs_1, R.layout.item_tab)) {
            onQuotationTabs1Changed(null);
        }
    }

    private void populateQuotationTabs2(List<QuotationItem> items) {
        if (!populateQuotationTabs(items, R.id.quotation_tabs_2, R.layout.item_tab_inverse)) {
            onQuotationTabs2Changed(null);
        }
    }

    /**
     * Rebuilds a tab group and re-checks the tab at the previously checked index, clamped to the
     * new size. It returns whether any tab was added.
     */
    private boolean populateQuotationTabs(List<QuotationItem> items, int tabsId, int itemTabLayoutId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        RadioGroup tabs = (RadioGroup) findViewById(tabsId);
        View selectedItemTab = tabs.findViewById(tabs.getCheckedRadioButtonId());
        // With nothing checked, the lookup finds no view and the index is -1.
        int selectedItemTabIndex = tabs.indexOfChild(selectedItemTab);

        tabs.setTag(null);
        tabs.removeAllViews();
        // The listener is attached before the check below, so that check reaches it.
        tabs.setOnCheckedChangeListener(mOnCheckedChangeListener);

        if (items != null) {
            for (QuotationItem item : items) {
                RadioButton itemTab = (RadioButton) layoutInflater.inflate(itemTabLayoutId, tabs, false);
                itemTab.setTag(item);
                itemTab.setText(item.getTitle());
                tabs.addView(itemTab);
            }
        }

        boolean populated = tabs.getChildCount() > 0;
        if (populated) {
            // Clamps the index to the new size. For example, index 4 with 3 new tabs checks index
            // 2, and -1 checks index 0.
            selectedItemTabIndex = Math.max(Math.min(selectedItemTabIndex, tabs.getChildCount() - 1), 0);
            tabs.check(tabs.getChildAt(selectedItemTabIndex).getId());
        }

        return populated;
    }

    /**
     * Rebuilds the board tabs and checks the given board, or the one previously selected when the
     * argument is null. Matching is done by id, and the first tab is checked when nothing matches.
     */
    private void populateSwitchBoardTabs(SwitchBoard selectedSwitchBoard) {
        int selectedSwitchBoardTabIndex = 0;
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        RadioGroup switchBoardTabs = (RadioGroup) findViewById(R.id.switch_board_tabs);

        if (selectedSwitchBoard == null) {
            selectedSwitchBoard = (SwitchBoard) switchBoardTabs.getTag();
        }

        switchBoardTabs.setTag(null);
        switchBoardTabs.removeAllViews();
        switchBoardTabs.setOnCheckedChangeListener(mOnCheckedChangeListener);

        int index = 0;
        // Tabs follow the iteration order of the children map.
        for (SwitchBoard switchBoard : mSwitchBoards.children.values()) {
            RadioButton itemTab = (RadioButton) layoutInflater.inflate(R.layout.item_tab, switchBoardTabs, false);
            itemTab.setTag(switchBoard);
            itemTab.setText(switchBoard.name);
            itemTab.setOnLongClickListener(mOnLongClickListener);
            switchBoardTabs.addView(itemTab);

            if (selectedSwitchBoard != null && switchBoard.id == selectedSwitchBoard.id) {
                selectedSwitchBoardTabIndex = index;
            }

            index++;
        }

        if (switchBoardTabs.getChildCount() > 0) {
            switchBoardTabs.check(switchBoardTabs.getChildAt(selectedSwitchBoardTabIndex).getId());
        } else {
            onSwitchBoardTabsChanged(null);

            // if we have no tabs, SwitchBoardFragment will stay old state
        }
    }
}

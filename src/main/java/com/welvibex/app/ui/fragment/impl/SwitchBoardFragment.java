/*
 * Shows a switch board as one flat list in a RecyclerView: each category, then its items when
 * expanded, then BOM rows under each expanded item. Adding, changing a quantity or deleting
 * changes the maps in mSwitchBoard.children and refreshes stats through SwitchBoardsManager. Each
 * change then recomputes the free module count and rebuilds mActiveItems before it notifies the
 * adapter and the hosting activity. The adapter and every holder share mActiveItems and
 * mSelection. mIndexes is built from mQuotation on the first row rebuild and kept after that, so
 * the quotation set at that moment fixes the order of the categories.
 */
package com.welvibex.app.ui.fragment.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.Quotation;
import com.welvibex.app.bean.QuotationBom;
import com.welvibex.app.bean.QuotationBomReference;
import com.welvibex.app.bean.QuotationDevice;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoardCategory;
import com.welvibex.app.bean.SwitchBoardItem;
import com.welvibex.app.ui.fragment.SchneiderBaseFragment;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.ui.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hosting activity must implement FragmentCallback, because onAttach casts it. All edits go
 * through the fragment's own methods so that stats, the free module count and the rows stay in
 * step.
 */
public class SwitchBoardFragment extends SchneiderBaseFragment {

    /**
     * Receives copy requests for a category or an item, and a notice after each change to the
     * switch board's contents.
     */
    public static interface FragmentCallback {
        void onCopy(SwitchBoard switchBoard, SwitchBoardCategory switchBoardCategory);

        void onCopy(SwitchBoard switchBoard, SwitchBoardItem switchBoardItem);

        void onSwitchBoardChanged();
    }

    /**
     * Set in onAttach and cleared in onDetach, so every call through it is guarded by a null
     * check.
     */
    private FragmentCallback mFragmentCallback;
    private RecyclerView mRecycler;

    /**
     * Free modules: enclosure modules minus functional unit modules minus power distribution
     * modules. A negative value means too many modules. For example, 24 - 18 - 8 gives -2, which
     * the error format shows as 2.
     */
    private int mRemaining;
    /**
     * The rows the adapter reads, in display order. It is final, so the adapter always reads the
     * same list, which is cleared and refilled in place.
     */
    private final List<Object> mActiveItems = new ArrayList<>();
    /**
     * Maps quotation item ids to the order in which they were first seen. The category comparator
     * uses it for sorting.
     */
    private Map<String, Integer> mIndexes;

    /**
     * The highlighted row, compared by identity in every holder. It can be a category, an item or
     * a BOM wrapper.
     */
    private Object mSelection;

    private SwitchBoard mSwitchBoard;
    private Quotation mQuotation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement FragmentCallback.
        mFragmentCallback = (FragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_switch_board, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        mRecycler = (RecyclerView) view.findViewById(R.id.list);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(new SwitchBoardAdapter());
        // The switch board may have been set before the view existed, so the rows and the label
        // are rebuilt now that the recycler and the label are available.
        if (mSwitchBoard != null) invalidateSwitchBoard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mIndexes survives view destruction. A recreated view rebuilds mActiveItems and the
        // remaining modules from the switch board already set.
        mActiveItems.clear();
        mRecycler = null;
    }

    /**
     * Only stores the quotation; no rows are rebuilt here.
     */
    public void setQuotation(final Quotation quotation) {
        mQuotation = quotation;
    }

    public void setSwitchBoard(final SwitchBoard switchBoard) {
        // Compares by identity. Passing the same instance again does nothing, so edits made
        // elsewhere to the same board need invalidateSwitchBoard.
        if (mSwitchBoard != switchBoard) {
            // A selection from the previous board must not stay highlighted.
            mSelection = null;
            mSwitchBoard = switchBoard;
            invalidateSwitchBoard();
        }
    }

    /**
     * Recomputes the free modules and the rows, then redraws everything. It is safe before the
     * view exists, because the adapter is only notified when mRecycler is set.
     */
    public void invalidateSwitchBoard() {
        resetRemaining();
        resetActiveItems();
        if (mRecycler != null) {
            mRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Adds count to the existing quantity, under the category that getCategory finds. Data with no
     * matching ancestor is ignored without any notice.
     */
    public void add(final QuotationItem data, final int count) {
        if (mSwitchBoard != null) {
            final QuotationItem category = getCategory(data);
            if (category != null) {
                onAdd(data, category.getId(), count, false);
            }
        }
    }

    void onCopyClick(final SwitchBoardCategory category) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onCopy(mSwitchBoard, category);
        }
    }

    void onDeleteClick(final SwitchBoardCategory category) {
        // Asks for confirmation before deleting. The message is formatted with the category id and
        // rendered as HTML.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.switch_board_dialog_delete_title)
                .setMessage(Html.fromHtml(getString(R.string.switch_board_dialog_delete_message_format, category.id)))
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDelete(category);
                    }
                })
                .show();
    }

    /**
     * Removes the category by its id. If the board has no such category, nothing is refreshed and
     * the activity is not notified.
     */
    void onDelete(final SwitchBoardCategory category) {
        if (mSwitchBoard != null) {
            final SwitchBoardCategory switchBoardCategory = mSwitchBoard.children.remove(category.id);
            if (switchBoardCategory != null) {
                // The removed category no longer counts toward the free modules, so only the free
                // modules and the rows need recomputing.
                resetRemaining();
                resetActiveItems();
                if (mRecycler != null) {
                    mRecycler.getAdapter().notifyDataSetChanged();
                }
                if (mFragmentCallback != null) {
                    mFragmentCallback.onSwitchBoardChanged();
                }
            }
        }
    }

    void onCopyClick(final SwitchBoardItem item) {
        if (mFragmentCallback != null) {
            mFragmentCallback.onCopy(mSwitchBoard, item);
        }
    }

    void onDeleteClick(final SwitchBoardItem item) {
        // Same confirmation as for a category, but the message uses the item source's title.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.switch_board_dialog_delete_title)
                .setMessage(Html.fromHtml(getString(R.string.switch_board_dialog_delete_message_format, item.source.getTitle())))
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDelete(item);
                    }
                })
                .show();
    }

    void onDelete(final SwitchBoardItem item) {
        if (mSwitchBoard != null) {
            // An item's category field is the key of its category in the board map, the same key
            // onAdd used to store it.
            final SwitchBoardCategory category = mSwitchBoard.children.get(item.category);
            if (category != null) {
                // Items are keyed by their source id, as in onAdd.
                final SwitchBoardItem deletedItem = category.children.remove(item.source.getId());
                if (deletedItem != null) {
                    // The category's stats are recomputed before resetRemaining, because
                    // resetRemaining reads the category's module totals. The category itself stays
                    // in the map even when it becomes empty.
                    SwitchBoardsManager.updateStats(category, mQuotation, false);
                    resetRemaining();
                    resetActiveItems();
                    if (mRecycler != null) {
                        mRecycler.getAdapter().notifyDataSetChanged();
                    }
                    if (mFragmentCallback != null) {
                        mFragmentCallback.onSwitchBoardChanged();
                    }
                }
            }
        }
    }

    /**
     * Opens the calculator preset with the current count. The value it reports replaces the count
     * (replace is true) rather than being added to it.
     */
    void onQuantityClick(final SwitchBoardItem item) {
        new CalculateDialogFragment()
                .setValue(item.count)
                .setCallback(new CalculateDialogFragment.FragmentCallback() {
                    @Override
                    public void onAdd(int count) {
                        SwitchBoardFragment.this.onAdd(item.source, item.category, count, true);
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * Shared by add and by quantity edits. It creates the category and the item if they are
     * missing, expands the category, and sets the count. It updates the item's stats, then the
     * category's, recomputes the free modules, and rebuilds the rows only when the set of rows can
     * change. For example, with a count of 3, adding 2 gives 5, while replacing with 2 gives 2.
     */
    void onAdd(final QuotationItem data, final String category, final int count, final boolean replace) {
        if (mSwitchBoard != null) {
            boolean invalidateItems = false;

            SwitchBoardCategory switchBoardCategory = mSwitchBoard.children.get(category);
            if (switchBoardCategory == null) {
                switchBoardCategory = new SwitchBoardCategory(category);
                mSwitchBoard.children.put(category, switchBoardCategory);
            }

            // A new or collapsed category is expanded so that the changed item is visible. This
            // adds rows.
            if (!switchBoardCategory.expand) {
                switchBoardCategory.expand = true;
                invalidateItems = true;
            }

            final String id = data.getId();
            SwitchBoardItem switchBoardItem = switchBoardCategory.children.get(id);
            if (switchBoardItem == null) {
                switchBoardItem = new SwitchBoardItem(id, category);
                switchBoardCategory.children.put(id, switchBoardItem);
                invalidateItems = true;
            } else if (switchBoardItem.expand) {
                invalidateItems = true;
            }

            final int nextCount = replace ? count : switchBoardItem.count + count;
            // The item always takes the latest data instance as its source.
            switchBoardItem.source = data;
            switchBoardItem.count = nextCount;

            // The item is updated first and its category after it, and both before resetRemaining
            // reads the category totals.
            SwitchBoardsManager.updateStats(switchBoardItem, mQuotation);
            SwitchBoardsManager.updateStats(switchBoardCategory, mQuotation, false);

            resetRemaining();

            if (invalidateItems) {
                resetActiveItems();
            }

            // The adapter is notified even without a row rebuild, because counts and module values
            // on existing rows have changed.
            if (mRecycler != null) {
                mRecycler.getAdapter().notifyDataSetChanged();
            }

            if (mFragmentCallback != null) {
                mFragmentCallback.onSwitchBoardChanged();
            }
        }
    }

    /**
     * Walks up the parent chain to the first ancestor at the level that matches the item's type.
     * For other types the level stays -1, so the result is null unless some ancestor has level -1.
     */
    private static QuotationItem getCategory(final QuotationItem item) {
        if (item != null) {
            // Devices belong to a category-level ancestor, BOM references to a data-level ancestor
            int level = -1;
            switch (item.getType()) {
                case QuotationItem.TYPE_DEVICE:
                    level = QuotationItem.LEVEL_CATEGORY;
                    break;
                case QuotationItem.TYPE_BOM_REFERENCE:
                    level = QuotationItem.LEVEL_DATA;
                    break;
            }

            for (QuotationItem parent = item.parent; parent != null; parent = parent.parent) {
                if (parent.level == level) {
                    return parent;
                }
            }
        }
        return null;
    }

    private void resetRemaining() {
        // With no switch board the count is 0, which shows as 0 free modules.
        mRemaining = 0;
        if (mSwitchBoard != null) {
            final int functionUnitModules = getModules(QuotationItem.CATEGORY_FUNCTIONAL_UNIT);
            final int enclosureModules = getModules(QuotationItem.CATEGORY_ENCLOSURE);
            final int powerDistributionModules = getModules(QuotationItem.CATEGORY_POWER_DISTRIBUTION);

            // A category that is missing counts as 0 through getModules.
            mRemaining = enclosureModules - functionUnitModules - powerDistributionModules;
        }
        updateRemaining();
    }

    /**
     * Needs mSwitchBoard to be non-null. Its only caller checks this first.
     */
    private int getModules(final String id) {
        final SwitchBoardCategory category = mSwitchBoard.children.get(id);
        return category != null ? category.stats.module : 0;
    }

    private void resetActiveItems() {
        // Built only once. It takes ids from the children of each quotation data entry, then from
        // the references, in that order. If mQuotation is null at that moment, the map stays empty
        // from then on.
        if (mIndexes == null) {
            mIndexes = new HashMap<>();
            if (mQuotation != null) {
                for (QuotationItem data : mQuotation.data) {
                    if (data.children != null) {
                        for (QuotationItem item : data.children) {
                            addIndex(item);
                        }
                    }
                }
                for (QuotationItem item : mQuotation.references) {
                    addIndex(item);
                }
            }
        }

        // The second phase runs on every call: categories, then their items, then the BOM rows,
        // flattened into one list.
        mActiveItems.clear();
        if (mSwitchBoard != null) {
            final List<SwitchBoardCategory> categories = new ArrayList<>(mSwitchBoard.children.size());
            for (final SwitchBoardCategory category : mSwitchBoard.children.values()) {
                // Categories with no items are skipped even though they stay in the map, for
                // example after the last item of a category was deleted.
                if (category != null && !category.children.isEmpty()) {
                    categories.add(category);
                }
            }

            // The categories are sorted using mIndexes. Items inside a category keep the map's
            // iteration order.
            Collections.sort(categories, new SwitchBoardCategory.SwitchBoardCategoryComparator(mIndexes));

            for (final SwitchBoardCategory category : categories) {
                mActiveItems.add(category);
                if (category.expand) {
                    for (final SwitchBoardItem item : category.children.values()) {
                        mActiveItems.add(item);
                        // BOM rows appear only for expanded items whose source has children. Among
                        // those children only BOM entries are shown.
                        if (item.expand && item.source.children != null && !item.source.children.isEmpty()) {
                            for (final QuotationItem child : item.source.children) {
                                if (child.getType() == QuotationItem.TYPE_BOM) {
                                    // The wrapper keeps the item's count at rebuild time, so a BOM
                                    // row can show the total quantity without looking back at the
                                    // item.
                                    mActiveItems.add(new SwitchBoardBomWrapper((QuotationBom) child, item.count));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The index is the map size at insertion, which gives 0, 1, 2 and so on. A repeated id keeps
     * its first index: ids A, B, A give A=0 and B=1.
     */
    private void addIndex(final QuotationItem item) {
        final String id = item.getId();
        if (!mIndexes.containsKey(id)) {
            mIndexes.put(id, mIndexes.size());
        }
    }

    /**
     * Does nothing without a view. It marks too many modules by disabling the label and switching
     * to the error format.
     */
    private void updateRemaining() {
        final View view = getView();
        if (view != null) {
            final TextView remaining = (TextView) view.findViewById(R.id.switch_board_remaining);
            if (mRemaining >= 0) {
                remaining.setEnabled(true);
                remaining.setText(Html.fromHtml(getString(R.string.switch_board_remaining_format, mRemaining)));
            } else {
                remaining.setEnabled(false);
                // Negated so that the number of excess modules is shown as a positive value.
                remaining.setText(Html.fromHtml(getString(R.string.switch_board_remaining_error_format, -mRemaining)));
            }
        }
    }

    /**
     * Chooses a holder by the class of each row object in mActiveItems. Every holder casts the
     * data it is given to the class its view type implies.
     */
    private class SwitchBoardAdapter extends RecyclerView.Adapter<DataRecyclerAdapter.DataViewHolder<Object>> {

        private static final int VIEW_TYPE_CATEGORY = 1;
        private static final int VIEW_TYPE_DEVICE = 2;
        private static final int VIEW_TYPE_BOM_REFERENCE = 3;
        private static final int VIEW_TYPE_BOM = 4;

        /**
         * Taken from getActivity when the adapter is built, in onContentViewCreated, while the
         * fragment is attached.
         */
        private final LayoutInflater mInflater = LayoutInflater.from(getActivity());

        @Override
        public int getItemCount() {
            return mActiveItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            final Object item = mActiveItems.get(position);
            if (item instanceof SwitchBoardCategory) {
                return VIEW_TYPE_CATEGORY;
            } else if (item instanceof SwitchBoardItem) {
                // An item whose source is neither a device nor a BOM reference falls through to the exception
                // below.
                switch (((SwitchBoardItem) item).source.getType()) {
                    case QuotationItem.TYPE_DEVICE:
                        return VIEW_TYPE_DEVICE;
                    case QuotationItem.TYPE_BOM_REFERENCE:
                        return VIEW_TYPE_BOM_REFERENCE;
                }
            } else if (item instanceof SwitchBoardBomWrapper) {
                return VIEW_TYPE_BOM;
            }
            // Reached for any unknown row object, and for an item whose source type matches no
            // case above.
            throw new IllegalStateException("Illegal item: " + item);
        }

        @Override
        public DataRecyclerAdapter.DataViewHolder<Object> onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_CATEGORY:
                    return new SwitchBoardCategoryHolder(mInflater, parent, R.layout.item_switch_board_category);
                case VIEW_TYPE_DEVICE:
                    return new SwitchBoardDeviceHolder(mInflater, parent, R.layout.item_switch_board_device);
                case VIEW_TYPE_BOM_REFERENCE:
                    return new SwitchBoardBomReferenceHolder(mInflater, parent, R.layout.item_switch_board_bom_reference);
                case VIEW_TYPE_BOM:
                    return new SwitchBoardBomHolder(mInflater, parent, R.layout.item_switch_board_bom);
                default:
                    throw new IllegalStateException("Illegal view type: " + viewType);
            }
        }

        @Override
        public void onBindViewHolder(DataRecyclerAdapter.DataViewHolder<Object> holder, int position) {
            holder.setData(mActiveItems.get(position));
        }
    }

    /**
     * Shared base for device rows and BOM reference rows. It binds the title and count, selects
     * the row on tap, and opens the quantity dialog when the count is tapped.
     */
    private abstract class SwitchBoardItemHolder extends DataRecyclerAdapter.DataViewHolder<Object> {
        final CheckableLinearLayout root;
        final TextView title;
        final TextView quantity;
        final TextView module;

        public SwitchBoardItemHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            root = (CheckableLinearLayout) itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            // Only the quantity view is registered here. onClick sends a tap on it to
            // onQuantityClick.
            quantity.setOnClickListener(this);
            module = (TextView) itemView.findViewById(R.id.module);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            final SwitchBoardItem item = (SwitchBoardItem) data;
            root.setSelected(item == mSelection);
            title.setText(item.source.getTitle());
            quantity.setText(String.valueOf(item.count));
            // Subclasses fill their own fields, such as modules or name, from the item.
            onDataChanged((SwitchBoardItem) data);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            if (view == root) {
                // Selects the row. A full refresh re-binds every row, so the previous highlight is
                // cleared.
                mSelection = getData();
                if (mRecycler != null) {
                    mRecycler.getAdapter().notifyDataSetChanged();
                }
            } else {
                switch (view.getId()) {
                    case R.id.quantity:
                        onQuantityClick((SwitchBoardItem) getData());
                        break;
                }
            }
        }

        protected abstract void onDataChanged(SwitchBoardItem data);
    }

    /**
     * A category row: checked while expanded, selected when highlighted. A tap toggles expansion
     * and a long press opens the copy/delete menu.
     */
    private class SwitchBoardCategoryHolder extends DataRecyclerAdapter.DataViewHolder<Object> implements View.OnLongClickListener {
        final CheckableLinearLayout root;
        final TextView title;
        final TextView module;

        public SwitchBoardCategoryHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            root = (CheckableLinearLayout) itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            module = (TextView) itemView.findViewById(R.id.module);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            final SwitchBoardCategory switchBoardCategory = (SwitchBoardCategory) data;
            final boolean selected = switchBoardCategory == mSelection;

            root.setChecked(switchBoardCategory.expand);
            root.setSelected(selected);
            title.setText(switchBoardCategory.id);
            module.setText(String.valueOf(switchBoardCategory.stats.module));
            // Disabled while there are too many modules, but only for the three categories that
            // count toward the free modules.
            module.setEnabled(!hasError(switchBoardCategory));
            module.setSelected(selected);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            final SwitchBoardCategory category = (SwitchBoardCategory) getData();
            // A tap both selects the category and toggles its expansion. The rows are rebuilt only
            // when the recycler exists.
            mSelection = category;
            category.expand = !category.expand;
            if (mRecycler != null) {
                resetActiveItems();
                mRecycler.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public boolean onLongClick(View view) {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.inflate(R.menu.menu_switch_board_category);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    boolean handled = false;
                    switch (menuItem.getItemId()) {
                        case R.id.menu_switch_board_copy:
                            onCopyClick((SwitchBoardCategory) getData());
                            handled = true;
                            break;

                        case R.id.menu_switch_board_delete:
                            onDeleteClick((SwitchBoardCategory) getData());
                            handled = true;
                            break;
                    }
                    return handled;
                }
            });
            popupMenu.show();
            return true;
        }

        /**
         * Checks the id for null before the switch, because a switch on a null String throws
         * NullPointerException.
         */
        private boolean hasError(final SwitchBoardCategory switchBoardCategory) {
            if (mRemaining < 0 && switchBoardCategory.id != null) {
                switch (switchBoardCategory.id) {
                    case QuotationItem.CATEGORY_FUNCTIONAL_UNIT:
                    case QuotationItem.CATEGORY_ENCLOSURE:
                    case QuotationItem.CATEGORY_POWER_DISTRIBUTION:
                        return true;
                }
            }
            return false;
        }
    }

    /**
     * A device row whose modules value is the device's modules per unit times the count. Its menu
     * can also show or hide the item's BOM rows.
     */
    private class SwitchBoardDeviceHolder extends SwitchBoardItemHolder implements View.OnLongClickListener {

        public SwitchBoardDeviceHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            itemView.setOnLongClickListener(this);
        }

        @Override
        protected void onDataChanged(SwitchBoardItem data) {
            final QuotationDevice device = (QuotationDevice) data.source;
            // For example, 2 modules per unit with a count of 3 shows 6.
            module.setText(String.valueOf(device.module * data.count));
        }

        @Override
        public boolean onLongClick(View view) {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.inflate(R.menu.menu_switch_board_device);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Starts as handled, and only the default branch resets it for items that are
                    // not in this menu.
                    boolean handled = true;
                    switch (menuItem.getItemId()) {
                        case R.id.menu_switch_board_copy:
                            onCopyClick((SwitchBoardItem) getData());
                            break;

                        case R.id.menu_switch_board_delete:
                            onDeleteClick((SwitchBoardItem) getData());
                            break;

                        // Toggles the BOM rows under this device. The item's expand flag is what
                        // resetActiveItems checks.
                        case R.id.menu_switch_board_info:
                            final SwitchBoardItem item = (SwitchBoardItem) getData();
                            item.expand = !item.expand;
                            if (mRecycler != null) {
                                resetActiveItems();
                                mRecycler.getAdapter().notifyDataSetChanged();
                            }
                            break;

                        default:
                            handled = false;
                    }
                    return handled;
                }
            });
            popupMenu.show();
            return true;
        }
    }

    /**
     * A BOM reference row that shows the reference name. Its long-press menu offers only copy and
     * delete.
     */
    private class SwitchBoardBomReferenceHolder extends SwitchBoardItemHolder implements View.OnLongClickListener {
        final TextView name;

        public SwitchBoardBomReferenceHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            name = (TextView) itemView.findViewById(R.id.name);
            // Set once here and never changed in onDataChanged, so BOM reference rows always show
            // 0 modules.
            module.setText("0");
            itemView.setOnLongClickListener(this);
        }

        @Override
        protected void onDataChanged(SwitchBoardItem data) {
            final QuotationBomReference reference = (QuotationBomReference) data.source;
            name.setText(reference.name);
        }

        @Override
        public boolean onLongClick(View view) {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
            popupMenu.inflate(R.menu.menu_switch_board_bom_reference);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    boolean handled = false;
                    switch (menuItem.getItemId()) {
                        case R.id.menu_switch_board_copy:
                            onCopyClick((SwitchBoardItem) getData());
                            handled = true;
                            break;

                        case R.id.menu_switch_board_delete:
                            onDeleteClick((SwitchBoardItem) getData());
                            handled = true;
                            break;
                    }
                    return handled;
                }
            });
            popupMenu.show();
            return true;
        }
    }

    /**
     * A read-only row for one BOM child of an expanded device. It only reacts to taps, by
     * selecting itself.
     */
    private class SwitchBoardBomHolder extends DataRecyclerAdapter.DataViewHolder<Object> {
        final CheckableLinearLayout root;
        final TextView title;
        final TextView description;
        final TextView quantity;
        final TextView module;

        public SwitchBoardBomHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            root = (CheckableLinearLayout) itemView;
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            module = (TextView) itemView.findViewById(R.id.module);
        }

        @Override
        public void setData(Object data) {
            super.setData(data);
            final SwitchBoardBomWrapper item = (SwitchBoardBomWrapper) data;
            root.setSelected(item == mSelection);
            title.setText(item.source.getTitle());
            description.setText(item.source.description);
            // The item's count times the BOM quantity per unit. For example, 3 × 4 shows 12.
            quantity.setText(String.valueOf(item.count * item.source.quantity));
            module.setText(String.valueOf(item.source.module));
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            // Wrappers are created anew on every rebuild, so a selected BOM row no longer matches
            // any row after the next rebuild.
            mSelection = getData();
            if (mRecycler != null) {
                mRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Pairs a BOM entry with the parent item's count at rebuild time. It is created only in
     * resetActiveItems.
     */
    private class SwitchBoardBomWrapper {
        final int count;
        final QuotationBom source;

        SwitchBoardBomWrapper(final QuotationBom source, final int count) {
            this.count = count;
            this.source = source;
        }
    }
}

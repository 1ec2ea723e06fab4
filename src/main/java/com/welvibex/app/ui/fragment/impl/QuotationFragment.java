/*
 * Shows a tree of quotation items as one flat, expandable list. mItems holds the top-level items,
 * and mActiveItems is their depth-first flattening, which includes the children of expanded items
 * only; the adapter reads nothing else. Each item type gets its own holder. Clicks set the
 * selection (mSelection) and may flip an item's expand flag, after which invalidateItems rebuilds
 * mActiveItems if expansion changed and redraws. Add and calculate actions pass the item and a
 * multiplier to the hosting activity, which must implement FragmentCallback because onAttach casts
 * it.
 */
package com.welvibex.app.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.app.R;
import com.welvibex.app.bean.QuotationBom;
import com.welvibex.app.bean.QuotationBomReference;
import com.welvibex.app.bean.QuotationDevice;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.app.ui.fragment.SchneiderBaseFragment;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.ui.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class QuotationFragment extends SchneiderBaseFragment {

    //静态变量 静态方法 内部类
    public interface FragmentCallback {
        /**
         * multiplier is 1 for the direct add button, or the value chosen in the calculate dialog.
         */
        public void onAdd(QuotationItem item, int multiplier);
    }

    /**
     * Any click on a group row selects it and flips its expand flag; the list is then rebuilt,
     * because the flip changes which rows are visible.
     */
    private class GroupHolder extends ItemHolder {

        public GroupHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            QuotationItem data = getData();

            mSelection = data;
            data.expand = !data.expand;

            invalidateItems(true);
        }
    }

    /**
     * Device rows carry add, calculate and info actions, and show calculate and info only while
     * the row is selected.
     */
    private class DeviceHolder extends ItemHolder {
        final TextView module;
        final View actionInfo;
        final View actionCalculate;

        public DeviceHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);

            // Clicks on the add button come back to this holder's onClick, where they call add().
            itemView.findViewById(R.id.action_add).setOnClickListener(this);

            actionCalculate = itemView.findViewById(R.id.action_calculate);
            actionCalculate.setOnClickListener(this);

            actionInfo = itemView.findViewById(R.id.action_info);
            actionInfo.setOnClickListener(this);

            module = (TextView) itemView.findViewById(R.id.module);
        }

        @Override
        public void setData(QuotationItem item) {
            super.setData(item);

            // Selection is compared by identity; INVISIBLE rather than GONE keeps the buttons'
            // space, so selecting a row does not shift its layout.
            final int visibility = (item == mSelection) ? View.VISIBLE : View.INVISIBLE;
            // The cast holds because getItemViewType sends only TYPE_DEVICE items to a
            // DeviceHolder.
            final QuotationDevice device = (QuotationDevice) item;

            actionCalculate.setVisibility(visibility);
            actionInfo.setVisibility(visibility);

            // String.valueOf turns the module value into text before display.
            module.setText(String.valueOf(device.module));
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            // A click on the row itself only moves the selection, so expansion is unchanged and
            // reset is false.
            if (v == root) {
                QuotationItem item = getData();

                mSelection = item;
                invalidateItems(false);
            } else {
                switch (v.getId()) {
                    case R.id.action_add:
                        add();
                        break;
                    case R.id.action_calculate:
                        onCalculateClick(getData());
                        break;
                    case R.id.action_info:
                        QuotationItem data = getData();

                        // The info button flips the device's expand flag, which shows or hides its
                        // children, so the list must be rebuilt.
                        data.expand = !data.expand;
                        invalidateItems(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * BOM rows have no action buttons and do not expand; a click only selects the row.
     */
    private class BomHolder extends ItemHolder {
        final TextView module;
        final TextView quantity;
        final TextView description;

        public BomHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);

            module = (TextView) itemView.findViewById(R.id.module);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            description = (TextView) itemView.findViewById(R.id.description);
        }

        @Override
        public void setData(QuotationItem item) {
            super.setData(item);

            // The cast holds because only TYPE_BOM items get a BomHolder.
            final QuotationBom bom = (QuotationBom) item;

            module.setText(String.valueOf(bom.module));
            quantity.setText(String.valueOf(bom.quantity));
            description.setText(bom.description);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            QuotationItem item = getData();

            mSelection = item;
            invalidateItems(false);
        }
    }

    /**
     * BOM reference rows have add and calculate actions but no info button, so clicking them never
     * changes expansion.
     */
    private class BomReferenceHolder extends ItemHolder {
        final TextView name;
        final View actionCalculate;

        public BomReferenceHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);

            itemView.findViewById(R.id.action_add).setOnClickListener(this);

            actionCalculate = itemView.findViewById(R.id.action_calculate);
            actionCalculate.setOnClickListener(this);

            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void setData(QuotationItem item) {
            super.setData(item);

            // Calculate is shown only on the selected row; add stays visible on every row.
            final int visibility = (item == mSelection) ? View.VISIBLE : View.INVISIBLE;
            final QuotationBomReference bomReference = (QuotationBomReference) item;

            actionCalculate.setVisibility(visibility);

            name.setText(bomReference.name);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);

            switch (v.getId()) {
                case R.id.action_add:
                    add();
                    break;
                case R.id.action_calculate:
                    onCalculateClick(getData());
                    break;
                default:
                    // Clicks on the row itself reach the default case and only move the selection.
                    if (v == root) {
                        QuotationItem item = getData();

                        mSelection = item;
                        invalidateItems(false);
                    }
                    break;
            }
        }
    }

    /**
     * Maps each item to one of five layouts, based on its type and, for groups, on its level.
     */
    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private static final int VIEW_TYPE_GROUP_1 = 1;
        private static final int VIEW_TYPE_GROUP_2 = 2;
        private static final int VIEW_TYPE_DEVICE = 3;
        private static final int VIEW_TYPE_BOM = 4;
        private static final int VIEW_TYPE_BOM_REFERENCE = 5;
        private final LayoutInflater mInflater;

        public ItemAdapter() {
            this.mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getItemCount() {
            // The count comes from the flattened list, so collapsed children are not rows.
            return mActiveItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;

            final QuotationItem item = mActiveItems.get(position);

            // Data and group items are both groups. Group level or less uses the group 1 layout, and deeper
            // levels use group 2. Any other type throws.
            switch (item.getType()) {
                case QuotationItem.TYPE_DATA:
                case QuotationItem.TYPE_GROUP:
                    viewType = (item.level <= QuotationItem.LEVEL_GROUP) ? VIEW_TYPE_GROUP_1 : VIEW_TYPE_GROUP_2;
                    break;
                case QuotationItem.TYPE_DEVICE:
                    viewType = VIEW_TYPE_DEVICE;
                    break;
                case QuotationItem.TYPE_BOM:
                    viewType = VIEW_TYPE_BOM;
                    break;
                case QuotationItem.TYPE_BOM_REFERENCE:
                    viewType = VIEW_TYPE_BOM_REFERENCE;
                    break;
                default:
                    // Any type not listed throws; unknown types are not skipped.
                    throw new IllegalStateException("Illegal type: " + item.getType());
            }

            return viewType;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemHolder holder;

            switch (viewType) {
                case VIEW_TYPE_GROUP_1:
                    // Both group levels share GroupHolder and differ only in layout.
                    holder = new GroupHolder(mInflater, parent, R.layout.item_quotation_group_1);
                    break;
                case VIEW_TYPE_GROUP_2:
                    holder = new GroupHolder(mInflater, parent, R.layout.item_quotation_group_2);
                    break;
                case VIEW_TYPE_DEVICE:
                    holder = new DeviceHolder(mInflater, parent, R.layout.item_quotation_device);
                    break;
                case VIEW_TYPE_BOM:
                    holder = new BomHolder(mInflater, parent, R.layout.item_quotation_bom);
                    break;
                case VIEW_TYPE_BOM_REFERENCE:
                    holder = new BomReferenceHolder(mInflater, parent, R.layout.item_quotation_bom_reference);
                    break;
                default:
                    throw new IllegalStateException("Illegal view type: " + viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // Positions index into mActiveItems, which must be rebuilt by resetActiveItems before
            // notifyDataSetChanged whenever expansion changes.
            holder.setData(mActiveItems.get(position));
        }
    }

    /**
     * Base holder for every row type. Each item layout must have a CheckableLinearLayout as its
     * root, or the cast in the constructor throws.
     */
    private abstract class ItemHolder extends DataRecyclerAdapter.DataViewHolder<QuotationItem> {
        final TextView title;
        final CheckableLinearLayout root;

        public ItemHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);

            this.root = (CheckableLinearLayout) itemView;
            this.title = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void setData(QuotationItem data) {
            super.setData(data);

            // Checked state mirrors the item's expand flag; selected state is set only on the row
            // whose item is mSelection.
            root.setChecked(data.expand);
            root.setSelected(data == mSelection);
            title.setText(data.getTitle());
        }

        /**
         * reset true rebuilds the flattened list before redrawing; false only rebinds the same
         * rows. Does nothing once the view is gone.
         */
        void invalidateItems(boolean reset) {
            if (mRecycler != null) {
                if (reset) resetActiveItems();

                mRecycler.getAdapter().notifyDataSetChanged();
            }
        }

        /**
         * A direct add always uses a multiplier of 1.
         */
        void add() {
            if (mFragmentCallback != null) {
                mFragmentCallback.onAdd(getData(), 1);
            }
        }
    }

    //内部变量
    private RecyclerView mRecycler;
    /**
     * The caller's item tree; this fragment changes the expand flags on its items in place.
     */
    private List<QuotationItem> mItems;
    /**
     * Rebuilt from mItems by resetActiveItems, and cleared in onDestroyView.
     */
    private final List<QuotationItem> mActiveItems = new ArrayList<>();
    /**
     * At most one item is selected; it is matched by reference, not by equals.
     */
    private QuotationItem mSelection;
    private FragmentCallback mFragmentCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the hosting activity does not implement FragmentCallback.
        mFragmentCallback = (FragmentCallback) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Add actions after detach are silently dropped.
        mFragmentCallback = null;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotation, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        mRecycler = (RecyclerView) view.findViewById(R.id.list);
        mRecycler.setItemAnimator(new DefaultItemAnimator());
        mRecycler.setAdapter(new ItemAdapter());
        // Flattens any items set before the view existed.
        resetActiveItems();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mItems and the expand flags survive here, and only the flattened list is dropped along
        // with the view; a new view flattens them again.
        mActiveItems.clear();
        mRecycler = null;
    }

    /**
     * May be called before the view exists; the list is flattened now and only redrawn if the
     * recycler is there.
     */
    public void setItems(List<QuotationItem> items) {
        mItems = items;
        resetActiveItems();
        if (mRecycler != null) mRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Sets or clears expansion across the whole tree, then rebuilds and redraws the list.
     */
    public void setExpand(boolean expand) {
        expandItems(mItems, expand);
        resetActiveItems();
        if (mRecycler != null) mRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * The dialog is shown through the child fragment manager. The item is captured here, and the
     * dialog supplies only the multiplier passed on to the activity.
     */
    void onCalculateClick(final QuotationItem item) {
        new CalculateDialogFragment()
                .setCallback(new CalculateDialogFragment.FragmentCallback() {
                    @Override
                    public void onAdd(int multiplier) {
                        if (mFragmentCallback != null) {
                            mFragmentCallback.onAdd(item, multiplier);
                        }
                    }
                })
                .show(getChildFragmentManager());
    }

    /**
     * Clearing first matters: attachActiveItems only appends.
     */
    private void resetActiveItems() {
        mActiveItems.clear();
        attachActiveItems(mItems);
    }

    /**
     * Depth-first, parent before children. For top-level items A (expanded, children A1 and A2)
     * and B (collapsed, child B1), the list becomes A, A1, A2, B. The children of a collapsed item
     * are skipped even if they are themselves expanded.
     */
    private void attachActiveItems(List<QuotationItem> items) {
        if (items != null) {
            for (QuotationItem item : items) {
                mActiveItems.add(item);
                if (item.expand) attachActiveItems(item.children);
            }
        }
    }

    /**
     * With expand true, data and group items expand, while device, BOM and BOM reference items are
     * forced to false. For a group G holding device D, this gives G true and D false. With expand
     * false, every item collapses.
     */
    private void expandItems(List<QuotationItem> items, boolean expand) {
        if (items != null) {
            for (QuotationItem item : items) {
                boolean childExpand = expand;

                if (childExpand) {
                    // device and BOM items are never expanded in bulk
                    switch (item.getType()) {
                        case QuotationItem.TYPE_DEVICE:
                        case QuotationItem.TYPE_BOM:
                        case QuotationItem.TYPE_BOM_REFERENCE:
                            childExpand = false;
                            break;
                        default:
                            break;
                    }
                }

                item.expand = childExpand;

                // The child value, not the caller's, is passed down, so the whole subtree under a
                // device or BOM item is collapsed too.
                expandItems(item.children, childExpand);
            }
        }
    }

}

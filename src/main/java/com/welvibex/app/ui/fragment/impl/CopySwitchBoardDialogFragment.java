/*
 * A dialog that lists the switch boards of one collection as choices for a given target board,
 * plus a last row where a new board name can be typed. setTarget builds a FragmentState holding
 * the collection, the target and the list of row wrappers. applyState turns that list into the
 * recycler adapter once both the state and the view exist. Each row's action button calls
 * onCopyClick, which takes the row's existing board or creates one with the edited name, passes it
 * to the callback and dismisses. The state is dropped on dismiss and destroy, so it must be set
 * again before each show.
 */
package com.welvibex.app.ui.fragment.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.ui.fragment.SchneiderBaseHeaderDialogFragment;
import com.welvibex.core.ui.adapter.DataRecyclerAdapter;
import com.welvibex.core.ui.composite.RecyclerComposite;

import java.util.ArrayList;
import java.util.List;

public class CopySwitchBoardDialogFragment extends SchneiderBaseHeaderDialogFragment {
    public static final String TAG = "com.welvibex.app.ui.fragment.impl.CopySwitchBoardDialogFragment.TAG";

    public interface FragmentCallback {
        void onSwitchBoardCopied(SwitchBoard switchBoard);
    }

    /**
     * A snapshot built once by setTarget; the wrapper list is computed here so that edits to the
     * new row's name land in the same objects the adapter shows.
     */
    private static class FragmentState {
        final SwitchBoards switchBoards;
        final SwitchBoard target;

        final List<SwitchBoardWrapper> wrappers;

        private FragmentState(SwitchBoards switchBoards, SwitchBoard target) {
            this.switchBoards = switchBoards;
            this.target = target;
            wrappers = SwitchBoardWrapper.from(switchBoards, target);
        }
    }

    private RecyclerComposite mRecyclerComposite;

    private FragmentState mFragmentState;
    private FragmentCallback mFragmentCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_copy_switch_boards_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View view) {
        setTitle(getString(R.string.edit_switch_boards_dialog_title));
        mRecyclerComposite = new RecyclerComposite(view);
        // Both this method and setTarget call applyState, so the adapter is built by whichever of
        // the two runs second.
        applyState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerComposite = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragmentState = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mFragmentState = null;
    }

    /**
     * Can be chained before show; target is left out of the list of existing boards.
     */
    public CopySwitchBoardDialogFragment setTarget(SwitchBoards switchBoards, SwitchBoard target) {
        mFragmentState = new FragmentState(switchBoards, target);
        applyState();
        return this;
    }

    public CopySwitchBoardDialogFragment setCallback(FragmentCallback callback) {
        mFragmentCallback = callback;
        return this;
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    void onCopyClick(SwitchBoardWrapper wrapper) {
        SwitchBoard copied = null;
        // Without a state or a target, nothing is created or reported, but the dialog still
        // closes.
        if (mFragmentState != null && mFragmentState.target != null) {
            if (wrapper.isNew()) {
                // The new row uses whatever name the user typed, which the text watcher has
                // written into wrapper.name; the collection and that name go to
                // SwitchBoardsManager.createSwitchBoard.
                copied = SwitchBoardsManager.createSwitchBoard(mFragmentState.switchBoards, wrapper.name);
            } else {
                copied = wrapper.switchBoard;
            }
        }
        if (copied != null && mFragmentCallback != null) {
            mFragmentCallback.onSwitchBoardCopied(copied);
        }
        dismiss();
    }

    private void applyState() {
        if (mFragmentState != null && mRecyclerComposite != null) {
            mRecyclerComposite.setAdapter(new SwitchBoardWrappersAdapter(getActivity(), mFragmentState.wrappers));
        }
    }

    /**
     * One row: either an existing board with its name, or, when switchBoard is null, a proposed
     * new board that has only a name.
     */
    private static class SwitchBoardWrapper {
        final SwitchBoard switchBoard;
        /**
         * Not final, because the new row's text watcher keeps it in step with the field.
         */
        String name;

        SwitchBoardWrapper(SwitchBoard switchBoard) {
            this.switchBoard = switchBoard;
            this.name = switchBoard.name;
        }

        SwitchBoardWrapper(String name) {
            this.switchBoard = null;
            this.name = name;
        }

        boolean isNew() {
            return switchBoard == null;
        }

        static List<SwitchBoardWrapper> from(SwitchBoards switchBoards, SwitchBoard target) {
            List<SwitchBoardWrapper> result = new ArrayList<>();
            if (switchBoards != null) {
                for (SwitchBoard switchBoard : switchBoards.children.values()) {
                    // Compared by reference, so only the exact target object is skipped; null
                    // entries are skipped as well.
                    if (switchBoard != null && switchBoard != target) {
                        result.add(new SwitchBoardWrapper(switchBoard));
                    }
                }
            }
            // The new-board row is always present and always last, even for a null or empty
            // collection, so the list always has at least one row.
            result.add(new SwitchBoardWrapper(SwitchBoardsManager.allocateSwitchBoardName(switchBoards)));
            return result;
        }
    }

    /**
     * Shared row holder: shows the wrapper's name in the input and routes the action button to
     * onCopyClick with the bound wrapper.
     */
    private abstract class SwitchBoardWrappersHolder extends DataRecyclerAdapter.DataViewHolder<SwitchBoardWrapper> {
        final EditText input;
        final TextView action;

        public SwitchBoardWrappersHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            input = (EditText) itemView.findViewById(R.id.input);
            action = (TextView) itemView.findViewById(R.id.action);
            action.setOnClickListener(this);
        }

        @Override
        public void setData(SwitchBoardWrapper wrapper) {
            super.setData(wrapper);
            // For a new row, this setText also fires the text watcher, which writes the same name
            // back into the wrapper.
            input.setText(wrapper.name);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            switch (view.getId()) {
                case R.id.action:
                    onActionClick(getData());
                    break;
            }
        }

        void onActionClick(SwitchBoardWrapper switchBoardWrapper) {
            onCopyClick(switchBoardWrapper);
        }
    }

    private class OldSwitchBoardWrappersHolder extends SwitchBoardWrappersHolder {
        public OldSwitchBoardWrappersHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            // Names of existing boards are read-only here.
            input.setEnabled(false);
            action.setText(R.string.edit_switch_boards_action_copy);
        }
    }

    private class NewSwitchBoardWrappersHolder extends SwitchBoardWrappersHolder {
        private TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the currently bound wrapper on each change, so a recycled holder writes to
                // the row it now shows.
                SwitchBoardWrapper wrapper = getData();
                if (wrapper != null) {
                    wrapper.name = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        public NewSwitchBoardWrappersHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);
            input.addTextChangedListener(mTextWatcher);
            action.setText(R.string.edit_switch_boards_action_copy_to_new);
        }
    }

    private class SwitchBoardWrappersAdapter extends DataRecyclerAdapter<SwitchBoardWrapper, SwitchBoardWrappersHolder> {
        private static final int VIEW_TYPE_OLD = 1;
        private static final int VIEW_TYPE_NEW = 2;

        public SwitchBoardWrappersAdapter(Context context, List<SwitchBoardWrapper> wrappers) {
            super(context);
            setData(wrappers);
        }

        @Override
        public int getItemViewType(int position) {
            // Existing boards map to VIEW_TYPE_OLD and the proposed new board to VIEW_TYPE_NEW;
            // both use the same item layout.
            return getItem(position).isNew() ? VIEW_TYPE_NEW : VIEW_TYPE_OLD;
        }

        @Override
        public SwitchBoardWrappersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SwitchBoardWrappersHolder holder;
            switch (viewType) {
                case VIEW_TYPE_OLD:
                    holder = new OldSwitchBoardWrappersHolder(getInflater(), parent, R.layout.item_switch_board_input);
                    break;
                case VIEW_TYPE_NEW:
                    holder = new NewSwitchBoardWrappersHolder(getInflater(), parent, R.layout.item_switch_board_input);
                    break;
                default:
                    // Only the two types returned by getItemViewType can reach this switch.
                    throw new IllegalStateException("Illegal view type: " + viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(SwitchBoardWrappersHolder holder, int position) {
            holder.setData(getItem(position));
        }
    }
}

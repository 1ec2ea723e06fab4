/*
 * Renames and deletes the switch boards in one SwitchBoards collection, staging every change until
 * save. setSwitchBoards wraps each non-null child in a SwitchBoardWrapper that holds an editable
 * copy of its name, and keeps the wrappers with a set of deleted ids in a FragmentState. Each
 * recycler row binds one wrapper: typing writes into wrapper.name, and delete moves the board's id
 * into the deleted set and removes its row. Save applies the deletions, then the renames, through
 * SwitchBoardsManager. If the collection is left empty it creates a new board, then notifies the
 * callback if anything changed and dismisses. Dismissing or destroying the dialog drops all staged
 * state.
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditSwitchBoardsDialogFragment extends SchneiderBaseHeaderDialogFragment {

    public static final String TAG = EditSwitchBoardsDialogFragment.class.getName() + ".TAG";

    //静态变量 静态方法 内部类
    private static class FragmentState {
        final SwitchBoards switchBoards;
        /**
         * Ids of boards to delete on save; a set, so deleting the same id twice records it once.
         */
        final Set<Integer> deleted = new HashSet<>();
        /**
         * The list the adapter is built from in applyState; onDeleteClick removes rows from it
         * directly.
         */
        final List<SwitchBoardWrapper> wrappers;

        private FragmentState(SwitchBoards switchBoards) {
            this.switchBoards = switchBoards;
            // A null switchBoards gives an empty wrapper list, and onSaveClick then skips all work
            // because switchBoards is null.
            this.wrappers = SwitchBoardWrapper.from(switchBoards);
        }
    }

    public interface FragmentCallback {
        /**
         * Called only when save actually deleted, renamed or created something.
         */
        public void onSwitchBoardsChanged();
    }

    /**
     * name starts as the board's name and collects typing; the SwitchBoard itself keeps its old
     * name until save renames it.
     */
    private static class SwitchBoardWrapper {
        final SwitchBoard switchBoard;
        String name;

        SwitchBoardWrapper(SwitchBoard switchBoard) {
            this.switchBoard = switchBoard;
            this.name = switchBoard.name;
        }

        /**
         * Rows follow the iteration order of children.values(); null entries get no row.
         */
        static List<SwitchBoardWrapper> from(SwitchBoards switchBoards) {
            final List<SwitchBoardWrapper> result = new ArrayList<>();

            if (switchBoards != null) {
                for (final SwitchBoard switchBoard : switchBoards.children.values()) {
                    if (switchBoard != null) result.add(new SwitchBoardWrapper(switchBoard));
                }
            }

            return result;
        }
    }

    private class SwitchBoardWrappersHolder extends DataRecyclerAdapter.DataViewHolder<SwitchBoardWrapper> {
        private final EditText input;
        /**
         * Every text change is copied into the wrapper currently bound to this holder, so the
         * typed name survives the row being recycled.
         */
        private TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final SwitchBoardWrapper wrapper = getData();

                // Skips the write when no wrapper is bound yet.
                if (wrapper != null) wrapper.name = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        public SwitchBoardWrappersHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater, parent, layout);

            input = (EditText) itemView.findViewById(R.id.input);
            // Added once in the constructor, so a reused holder never stacks watchers.
            input.addTextChangedListener(mTextWatcher);

            TextView action = (TextView) itemView.findViewById(R.id.action);
            action.setText(R.string.edit_switch_boards_action_delete);
            // The row's action button is labelled as delete and clicks go to this holder's
            // onClick.
            action.setOnClickListener(this);
        }

        @Override
        public void setData(SwitchBoardWrapper wrapper) {
            super.setData(wrapper);
            // setText fires the watcher, which writes into whatever getData returns; super.setData
            // runs first so that this is the wrapper being bound and not the row's previous one.
            input.setText(wrapper.name);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.action:
                    // The holder's current wrapper is passed on, so the delete targets the row as
                    // bound now.
                    onDeleteClick(getData());
                    break;
                default:
                    break;
            }
        }
    }

    private class SwitchBoardWrappersAdapter extends DataRecyclerAdapter<SwitchBoardWrapper, SwitchBoardWrappersHolder> {

        public SwitchBoardWrappersAdapter(Context context, List<SwitchBoardWrapper> wrappers) {
            super(context);
            setData(wrappers);
        }

        @Override
        public SwitchBoardWrappersHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SwitchBoardWrappersHolder(getInflater(), parent, R.layout.item_switch_board_input);
        }

        @Override
        public void onBindViewHolder(SwitchBoardWrappersHolder holder, int position) {
            holder.setData(getItem(position));
        }
    }

    //内部变量
    private RecyclerComposite mRecyclerComposite;
    /**
     * Only the save button is handled; other ids are ignored.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_save:
                    onSaveClick();
                    break;
                default:
                    break;
            }
        }
    };
    private FragmentCallback mFragmentCallback;
    /**
     * Null until setSwitchBoards and again after dismiss or destroy; every use checks for null.
     */
    private FragmentState mFragmentState;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_switch_boards_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
    }

    private void initComponent(View view) {
        setTitle(getString(R.string.edit_switch_boards_dialog_title));

        view.findViewById(R.id.action_save).setOnClickListener(mOnClickListener);

        // applyState is called here as well as in setSwitchBoards, so whichever of the two runs
        // last builds the adapter.
        mRecyclerComposite = new RecyclerComposite(view);

        applyState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With this null, applyState and onDeleteClick skip their view work.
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
        // Dismissing discards staged renames and deletions.
        mFragmentState = null;
    }

    /**
     * Each call builds fresh state, dropping any edits staged from an earlier call.
     */
    public EditSwitchBoardsDialogFragment setSwitchBoards(SwitchBoards switchBoards) {
        mFragmentState = new FragmentState(switchBoards);
        applyState();
        return this;
    }

    public EditSwitchBoardsDialogFragment setCallback(FragmentCallback callback) {
        mFragmentCallback = callback;
        return this;
    }

    public void show(FragmentManager fm) {
        super.show(fm, TAG);
    }

    /**
     * Deleting the row for a board with id 7 adds 7 to the deleted set and removes the wrapper, so
     * any rename typed into that row is dropped too. The board stays in the collection until save.
     */
    void onDeleteClick(SwitchBoardWrapper wrapper) {
        if (mFragmentState != null) {
            mFragmentState.deleted.add(wrapper.switchBoard.id);
            mFragmentState.wrappers.remove(wrapper);
        }

        // Redraws the list so the removed row disappears.
        if (mRecyclerComposite != null) mRecyclerComposite.getAdapter().notifyDataSetChanged();
    }

    /**
     * Deletions run before renames, and only wrappers still in the list are renamed.
     */
    void onSaveClick() {
        boolean changed = false;

        if (mFragmentState != null && mFragmentState.switchBoards != null) {
            for (int deleted : mFragmentState.deleted) {
                // The |= operator has no short circuit, so every delete runs even after one has
                // already reported a change.
                changed |= SwitchBoardsManager.deleteSwitchBoard(mFragmentState.switchBoards, deleted);
            }

            for (SwitchBoardWrapper wrapper : mFragmentState.wrappers) {
                // Each remaining board is passed to renameSwitchBoard with its edited name, and
                // any reported change is kept.
                changed |= SwitchBoardsManager.renameSwitchBoard(wrapper.switchBoard, wrapper.name);
            }

            // When every board was deleted, or the collection was empty to begin with, one new
            // board is created and the save counts as a change.
            if (mFragmentState.switchBoards.children.isEmpty()) {
                changed = true;
                SwitchBoardsManager.createSwitchBoard(mFragmentState.switchBoards);
            }
        }

        if (changed && mFragmentCallback != null) mFragmentCallback.onSwitchBoardsChanged();

        dismiss();
    }

    /**
     * Needs both the state and the view; until both exist this does nothing.
     */
    private void applyState() {
        if (mFragmentState != null && mRecyclerComposite != null) {
            mRecyclerComposite.setAdapter(new SwitchBoardWrappersAdapter(getActivity(), mFragmentState.wrappers));
        }
    }

}

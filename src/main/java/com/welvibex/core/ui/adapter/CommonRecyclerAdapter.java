/*
 * Base RecyclerView adapter that forwards Context and LayoutInflater handling to a
 * CommonAdapterDelegate. It also supplies CommonViewHolder, a holder that listens for clicks on
 * its whole item view and reports each one through OnItemClickListener with itself and the clicked
 * view. Subclasses still implement RecyclerView.Adapter's creation, binding and item count
 * methods.
 */
package com.welvibex.core.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

public abstract class CommonRecyclerAdapter<Holder extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<Holder> implements CommonAdapterAware {
    private final CommonAdapterDelegate mDelegate;

    public CommonRecyclerAdapter() {
        super();

        // Without a context, getInflater returns null until setContext is called.
        mDelegate = new CommonAdapterDelegate();
    }

    public CommonRecyclerAdapter(Context context) {
        super();

        mDelegate = new CommonAdapterDelegate(context);
    }

    //region: Context and LayoutInflater.
    @Override
    public void setContext(Context context) {
        mDelegate.setContext(context);
    }

    @Override
    public Context getContext() {
        return mDelegate.getContext();
    }

    @Override
    public void setInflater(LayoutInflater inflater) {
        mDelegate.setInflater(inflater);
    }

    @Override
    public LayoutInflater getInflater() {
        return mDelegate.getInflater();
    }
    //endregion: Context and LayoutInflater.

    public static class CommonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private OnItemClickListener mOnItemClickListener;

        public CommonViewHolder(View view) {
            super(view);

            // The holder itself becomes the item view's click listener, replacing any listener set
            // before.
            view.setOnClickListener(this);
        }

        public CommonViewHolder(LayoutInflater inflater, ViewGroup parent, int layout) {
            // With attachToRoot false, the parent's layout params apply while RecyclerView does
            // the attaching.
            this(inflater.inflate(layout, parent, false));
        }

        public void setChecked(boolean checked) {
            // Item views that are not Checkable ignore the call.
            if (itemView instanceof Checkable) {
                ((Checkable) itemView).setChecked(checked);
            }
        }

        //region: OnItemClickListener
        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Clicks that arrive before a listener is set are dropped.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(this, v);
            }
        }
        //endregion: OnItemClickListener
    }

    //region: OnItemClickListener
    public interface OnItemClickListener {
        void onItemClick(CommonViewHolder holder, View view);
    }
    //endregion: OnItemClickListener
}

/*
 * Generic RecyclerView adapter that renders a list of T with one layout per row and leaves filling
 * each row to a subclass's convert. Items are only appended or cleared as a whole, each change
 * triggering a full refresh, and a tap on a row goes to an optional listener with the item and its
 * position.
 */
package com.project.gugu.music.mvvm.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.ui.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalItemListAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected String TAG = getClass().getSimpleName();
    /**
     * Final, so the list returned by getItems stays the one the adapter shows across clears and
     * additions.
     */
    private final ArrayList<T> mItems;


    protected int mLayoutId;
    protected Context mContext;
    protected OnItemClickListener<T> mOnItemClickListener;

    // ------------------------------------
    // Creation
    // ------------------------------------

    public LocalItemListAdapter(Context mContext, int layoutId) {
        this.mContext = mContext;
        this.mLayoutId = layoutId;
        mItems = new ArrayList<>();
    }

    // ------------------------------------------------------------------------------
    // item select listener
    // ------------------------------------------------------------------------------

    public void setSelectedListener(final OnItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    public void unsetSelectedListener() {
        this.mOnItemClickListener = null;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    // -----------------------------------------------------------------------------
    // create viewholder and render it
    // -----------------------------------------------------------------------------

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the layout id given to the constructor; viewType is ignored.
        return ViewHolder.get(mContext, null, viewGroup, mLayoutId, -1);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        T item = mItems.get(position);
        convert(viewHolder, item);
        // The listener is replaced on each bind, so a recycled row reports its current item.
        viewHolder.getConvertView().setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                // An exception thrown by the listener is reported to Crashlytics as non-fatal
                // instead of leaving the click handler.
                try {
                    mOnItemClickListener.onItemClick(mItems.get(position), position);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        });
    }


    /**
     * There is no 'the default behaviour' so this must be abstract
     *
     * @param viewHolder computed viewholder
     * @param item       current item to be rendered
     */
    public abstract void convert(ViewHolder viewHolder, T item);

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    // ------------------------------------
    // Items Handling
    // ------------------------------------

    public List<T> getItems() {
        // Returns the live list; changes made through it reach the screen only after a notify
        // call.
        return mItems;
    }

    public void addItems(final List<T> data) {
        // A null list is ignored; an empty one still refreshes all rows.
        if (data == null) return;

        mItems.addAll(data);
        notifyDataSetChanged();
    }

    public void clearItemList() {
        // Skips the refresh when there is nothing to remove.
        if (mItems.isEmpty()) return;

        mItems.clear();
        notifyDataSetChanged();
    }


}

/*
 * Binds one row layout to each element of a list: onCreateViewHolder builds the holder and
 * attaches click and long-click listeners, and onBindViewHolder hands the holder and element to
 * the subclass's convert. The listeners look up the row's current position each time they fire and
 * check it against the list before calling the OnItemClickListener. A null list counts as empty.
 */
package com.project.gugu.music.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Single-layout RecyclerView adapter over a list the caller owns; subclasses fill a row in
 * convert. Row clicks and long clicks go to the OnItemClickListener with the row's item.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    /**
     * Held by reference, so changes the caller makes to the list appear only after the usual
     * notify calls.
     */
    protected List<T> mDatas;
    /**
     * Optional; with none set, clicks are ignored and long clicks are not consumed.
     */
    private OnItemClickListener<T> mOnItemClickListener;

    public interface OnItemClickListener<T> {
        void onItemClick(ViewGroup parent, View view, T t, int position);

        boolean onItemLongClick(ViewGroup parent, View view, T t, int position);
    }

    public BaseAdapter(Context context, int layoutId, List<T> datas, RecyclerView recyclerView) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public abstract void convert(ViewHolder holder, T t);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = ViewHolder.get(mContext, null, parent, mLayoutId, -1);
        holder.getConvertView().setOnClickListener(v -> {
            // The position is read when the click happens, not when the holder is made, because
            // holders are reused. A -1 (no position), or an index past a list that has shrunk,
            // fails the bounds check and is dropped.
            int position = getPosition(holder);
            if (mOnItemClickListener != null && position >= 0 && position < mDatas.size()) {
                mOnItemClickListener.onItemClick(parent, v, mDatas.get(position), position);
            }
        });
        holder.getConvertView().setOnLongClickListener(v -> {
            int position = getPosition(holder);
            // Returns false, leaving the long click unconsumed, when there is no listener or the
            // position is out of range; otherwise the listener's result decides.
            return mOnItemClickListener != null && position >= 0 && position < mDatas.size()
                    && mOnItemClickListener.onItemLongClick(parent, v, mDatas.get(position), position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Not reached with a null list, because getItemCount then returns 0.
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * The only source of click positions, so a subclass can override it to map adapter positions
     * to list indices.
     */
    protected int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public Context getContext() {
        return mContext;
    }

    public Resources getResources() {
        return mContext.getResources();
    }
}

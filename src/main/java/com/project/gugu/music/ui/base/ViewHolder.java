/*
 * Wraps a row view for RecyclerView and caches child lookups by id in a SparseArray. getView
 * searches the view tree only the first time an id is asked for. setText builds on getView and
 * returns the holder so calls can be chained. get() inflates a detached row when no view is
 * supplied.
 */
package com.project.gugu.music.ui.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView holder for one row layout; child views are looked up once by id and cached.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    public ViewHolder(View itemView) {
        super(itemView);
        mConvertView = itemView;
    }

    /**
     * Wraps convertView, or inflates layoutId into parent's layout params when it is null.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                 int position) {
        if (convertView == null) {
            // attachToRoot is false because RecyclerView attaches rows itself; parent only
            // supplies layout params here.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return new ViewHolder(convertView);
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // A lookup that finds nothing stores null, so an id missing from the layout is searched
        // again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's expected type must match the real view, or a
        // ClassCastException is thrown where the result is assigned.
        return (V) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return this;
    }
}

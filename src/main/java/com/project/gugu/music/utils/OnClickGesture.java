/*
 * Item gesture callback where subclasses must handle selected, while held and drag default to
 * no-ops.
 */
package com.project.gugu.music.utils;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Recyclerview item callback interface
 */

public abstract class OnClickGesture<T> {
    public abstract void selected(T item);

    public void held(T item) {
    }

    public void drag(RecyclerView.ViewHolder viewHolder) {
    }
}

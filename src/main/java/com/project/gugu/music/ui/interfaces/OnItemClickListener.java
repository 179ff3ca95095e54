/*
 * Reports a tapped item of type T together with its adapter position.
 */
package com.project.gugu.music.ui.interfaces;

public interface OnItemClickListener<T> {
    void onItemClick(T item, int position);
}

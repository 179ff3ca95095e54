/*
 * Reports which of two popup menu entries was chosen for an item.
 */
package com.project.gugu.music.ui.interfaces;

public interface OnPopupItemClickListener<T> {
    void onFirstItemClick(T item);

    void onSecondItemClick(T item);
}

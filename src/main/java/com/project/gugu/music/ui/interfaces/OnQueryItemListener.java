/*
 * Reports a search-history query that the user asked to delete.
 */
package com.project.gugu.music.ui.interfaces;

public interface OnQueryItemListener {
    void onDelete(String query);
}

/*
 * Declares search-history storage: a live list, lookup of one entry by its query text, insert,
 * update, and deletion by query text.
 */
package com.project.gugu.music.service.database.history.dao;

import androidx.lifecycle.LiveData;

import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;

import java.util.List;

public interface SearchHistoryDao {
    /**
     * Newest first.
     */
    LiveData<List<SearchHistoryEntry>> getAll();

    /**
     * Returns null when no row matches.
     */
    SearchHistoryEntry getEntry(String query);

    long insert(SearchHistoryEntry entry);

    int update(SearchHistoryEntry entry);

    int deleteAllWhereQuery(String query);
}

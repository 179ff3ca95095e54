/*
 * Holds one search row: the id, the creation date and the query text; the query is fixed at
 * construction, and the other two can be set.
 */
package com.project.gugu.music.service.database.history.model;

import java.util.Date;

/**
 * One search query, with the time it was last searched.
 */
public class SearchHistoryEntry {
    /**
     * SearchHistoryDao_Impl sets this when it reads rows; insert returns the new id instead of
     * storing it here.
     */
    private long id;
    private Date creationDate;
    private String query;

    public SearchHistoryEntry(Date creationDate, String query) {
        this.creationDate = creationDate;
        this.query = query;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getQuery() {
        return query;
    }
}

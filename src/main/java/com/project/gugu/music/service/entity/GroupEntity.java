/*
 * Mutable holder for a playlist group header row: a string type code, a title, an item count and a
 * show-more flag, filled through setters.
 */
package com.project.gugu.music.service.entity;

/**
 * Header row of a playlist group on the My music page (type "5" local, "0" online, "2" collected).
 */
public class GroupEntity {
    private String groupType;
    private String title;
    private boolean showMore;
    /**
     * Defaults to 0 until setItemCount is called.
     */
    private int itemCount;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}

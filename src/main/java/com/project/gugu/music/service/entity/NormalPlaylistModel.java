package com.project.gugu.music.service.entity;

import java.util.List;

/**
 * One page of a YouTube Data API v3 playlistItems reply.
 */
public class NormalPlaylistModel {
    private String nextPageToken;
    private PageInfoBean pageInfo;
    private List<ItemsBean> items;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class PageInfoBean {
        private int totalResults;

        public int getTotalResults() {
            return totalResults;
        }
    }

    public static class ItemsBean {
        private SnippetBean snippet;

        public SnippetBean getSnippet() {
            return snippet;
        }
    }

    public static class SnippetBean {
        private String title;
        private String channelTitle;
        private ThumbnailsBean thumbnails;
        private ResourceIdBean resourceId;

        public String getTitle() {
            return title;
        }

        public String getChannelTitle() {
            return channelTitle;
        }

        public ThumbnailsBean getThumbnails() {
            return thumbnails;
        }

        public ResourceIdBean getResourceId() {
            return resourceId;
        }
    }

    public static class ThumbnailsBean {
        private ThumbnailBean medium;

        public ThumbnailBean getMedium() {
            return medium;
        }
    }

    public static class ThumbnailBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    public static class ResourceIdBean {
        private String videoId;

        public String getVideoId() {
            return videoId;
        }
    }
}

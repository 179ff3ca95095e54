/*
 * Holds a dialog's list of items; each item carries just an image URL, and both are read through
 * getters only.
 */
package com.project.gugu.music.service.entity;

import java.util.List;

public class CommonDialogConfig {
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public static class ItemsBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}

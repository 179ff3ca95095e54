/*
 * One page of artists, each holding only a name and an image URL, plus a boolean named has_more
 * that is read through isHas_more.
 */
package com.project.gugu.music.service.entity;

import java.util.List;

public class SingerModel {
    private boolean has_more;
    private List<ArtistsBean> artists;

    public boolean isHas_more() {
        return has_more;
    }

    public List<ArtistsBean> getArtists() {
        return artists;
    }

    public static class ArtistsBean {
        private String name;
        private String imageurl;

        public String getName() {
            return name;
        }

        public String getImageurl() {
            return imageurl;
        }
    }
}

/*
 * Declares the view holder for a local-music row: two ImageViews, two TextViews and one plain
 * View, each exposed as a final field. The constructor stores each view once. A concrete subclass
 * supplies the views and does the binding work.
 */
package com.project.gugu.music.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ItemLocalMusicBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivCover;

    @NonNull
    public final ImageView ivMore;

    @NonNull
    public final TextView tvArtist;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final View vPlaying;

    /**
     * The subclass passes its views in this fixed order. `_localFieldCount` goes on to
     * ViewDataBinding unchanged, and ViewDataBinding uses it to size its tracking of observed
     * fields.
     */
    protected ItemLocalMusicBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                    ImageView ivCover, ImageView ivMore, TextView tvArtist,
                                    TextView tvTitle, View vPlaying) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivCover = ivCover;
        this.ivMore = ivMore;
        this.tvArtist = tvArtist;
        this.tvTitle = tvTitle;
        this.vPlaying = vPlaying;
    }
}

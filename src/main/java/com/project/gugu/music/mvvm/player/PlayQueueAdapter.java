/*
 * Fills item_play_queue rows from MusicEntity items through BaseQuickAdapter and builds the right
 * swipe menu for them. The playing row is found by comparing each row's layout position with
 * currentPosition. That field starts at -1, so no row is highlighted until setCurrentPosition is
 * called. Setting it does not refresh any row, so colors change only when rows are bound again.
 */
package com.project.gugu.music.mvvm.player;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.List;

/**
 * The player's queue; the playing row is highlighted.
 */
public class PlayQueueAdapter extends BaseQuickAdapter<MusicEntity, BaseViewHolder> {

    private int currentPosition = -1;

    public PlayQueueAdapter(List<MusicEntity> data) {
        super(R.layout.item_play_queue, data);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Right menu items in the order add, [delete], download.
     */
    public SwipeMenuCreator getSwipeMenuCreator(Context context, boolean addDelete, boolean addDownload) {
        // The lambda runs whenever the swipe list builds a menu, so the width is read from
        // resources each time.
        return (swipeLeftMenu, swipeRightMenu, viewType) -> {
            int width = context.getResources().getDimensionPixelSize(R.dimen.player_menu_width);
            // "Add" is always first, so the download item sits at index 1 without delete and index
            // 2 with it; click handlers that use menu indices must follow addDelete.
            swipeRightMenu.addMenuItem(menuItem(context, R.string.player_menu_add, width));
            if (addDelete) {
                swipeRightMenu.addMenuItem(menuItem(context, R.string.player_menu_delete, width));
            }
            if (addDownload) {
                swipeRightMenu.addMenuItem(menuItem(context, R.string.player_menu_download, width));
            }
        };
    }

    private SwipeMenuItem menuItem(Context context, int textId, int width) {
        return new SwipeMenuItem(context)
                .setText(context.getString(textId))
                .setTextColor(Color.GRAY)
                .setTextSize(12)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void convert(BaseViewHolder holder, MusicEntity item) {
        // The same image serves as placeholder and error image. dontAnimate skips Glide's fade, so
        // rebinding a row does not flash the cover.
        Glide.with(getContext()).load(item.getThumbnailURL())
                .error(R.mipmap.icon_squre).placeholder(R.mipmap.icon_squre).dontAnimate()
                .into((ImageView) holder.getView(R.id.img_cover));
        // Layout position and currentPosition must use the same numbering. For example,
        // currentPosition 2 colors the third bound row with the accent color and all other rows
        // white.
        boolean playing = holder.getLayoutPosition() == currentPosition;
        int color = ContextCompat.getColor(getContext(), playing ? R.color.colorAccent : R.color.white);
        holder.setText(R.id.text_title, item.getTitle())
                .setTextColor(R.id.text_title, color)
                .setText(R.id.text_channel_title, item.getChannelTitle());
    }
}

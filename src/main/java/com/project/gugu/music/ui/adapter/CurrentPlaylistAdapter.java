/*
 * Shows the current play queue as rows with a cover, title and subtitle. The row at
 * currentPosition is marked with an animated equalizer, and a more button slides open that row's
 * right swipe menu. The caller sets currentPosition and builds the swipe menu through
 * getSwipeMenuCreator, whose three flags decide which of the add, delete and download items
 * appear, in that order.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.project.gugu.music.ui.base.ViewHolder;
import com.project.gugu.music.utils.CommonUtil;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.List;

public class CurrentPlaylistAdapter extends BaseAdapter<MusicEntity> {

    /**
     * Index of the row to mark as playing. Setting it does not notify the adapter, so rows change
     * only when they are next bound.
     */
    private int currentPosition = 0;

    /**
     * Kept to open a row's right menu from its more button.
     */
    protected SwipeMenuRecyclerView mRecyclerView;

    public CurrentPlaylistAdapter(Context context, List<MusicEntity> dataSource, SwipeMenuRecyclerView recyclerView) {
        super(context, R.layout.item_playlist_layout, dataSource, recyclerView);
        this.mRecyclerView = recyclerView;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public SwipeMenuCreator getSwipeMenuCreator(boolean isMultiSelection, boolean isDeleteEnabled, boolean isOnlineData) {

        // Each enabled flag appends one item to the right menu, all with width x180, full row
        // height and grey text and icon. With every flag true the order is add, delete, download,
        // so the index of an item shifts when an earlier flag is off.
        return (swipeLeftMenu, swipeRightMenu, viewType) -> {
            int width = getResources().getDimensionPixelSize(R.dimen.x180);

            // 添加菜单逻辑
            if (isMultiSelection) {
                SwipeMenuItem addMenuItem = new SwipeMenuItem(getContext())
                        .setText(getResources().getString(R.string.menu_add))
                        .setImage(R.mipmap.icon_menu_add)
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                // SRC_ATOP tints the icon grey only where it already has pixels, keeping its
                // transparent areas.
                addMenuItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                swipeRightMenu.addMenuItem(addMenuItem);// 添加一个按钮到右侧侧菜单。
            }

            // 删除菜单逻辑
            if (isDeleteEnabled) {
                SwipeMenuItem deleteMenuItem = new SwipeMenuItem(getContext())
                        .setImage(R.mipmap.icon_cancel)
                        .setText(getResources().getString(R.string.menu_delete))
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteMenuItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                swipeRightMenu.addMenuItem(deleteMenuItem);
            }

            // 本地数据不显示下载菜单
            if (isOnlineData) {
                SwipeMenuItem downLoadMenuItem = new SwipeMenuItem(getContext())
                        .setText(getResources().getString(R.string.menu_download))
                        .setImage(R.mipmap.icon_menu_download)
                        .setTextColor(Color.GRAY)
                        .setTextSize(10)
                        .setWidth(width)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                downLoadMenuItem.getImage().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                swipeRightMenu.addMenuItem(downLoadMenuItem);
            }
        };
    }

    @Override
    public void convert(ViewHolder viewHolder, MusicEntity musicEntity) {
        // The subtitle falls back to the duration only for local files, meaning those with a file
        // path and an empty channel title. The duration is divided by 1000 before formatting, for
        // example 215000 becomes 215.
        String channelTitle = musicEntity.getChannelTitle();
        // channelTitle为空的本地文件显示时长
        if (TextUtils.isEmpty(channelTitle) && musicEntity.getFilePath() != null) {
            channelTitle = CommonUtil.formatDuration(musicEntity.getDuration() / 1000L);
        }
        Glide.with(mContext).load(musicEntity.getThumbnailURL())
                .error(R.mipmap.icon_squre).dontAnimate()
                .placeholder(R.mipmap.icon_squre).into((ImageView) viewHolder.getView(R.id.img_cover));
        viewHolder.setText(R.id.text_title, musicEntity.getTitle())
                .setText(R.id.text_channel_title, channelTitle);

        // Compares the holder's position with currentPosition. The equalizer is started only when
        // it is not already animating, so rebinding the playing row does not restart its bars.
        if (currentPosition == getPosition(viewHolder)) {
            if (!((EqualizerView) viewHolder.getView(R.id.equalizer_view)).isAnimating()) {
                ((EqualizerView) viewHolder.getView(R.id.equalizer_view)).animateBars();
            }
            viewHolder.getView(R.id.equalizer_layout).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.equalizer_layout).setVisibility(View.GONE);
        }

        View moreView = viewHolder.getView(R.id.img_more);
        // Type 4 rows get no more button. For any other row, the click opens the right menu at the
        // holder's adapter position, read at click time.
        if (musicEntity.getType() == 4) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener((View v) -> {
                mRecyclerView.smoothOpenRightMenu(viewHolder.getAdapterPosition());
            });
        }
    }
}

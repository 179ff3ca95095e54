/*
 * Supplies the page views for a carousel banner of slide-show entries. createView inflates one
 * page and keeps its cover and title views in fields. onBind then fills those same views for the
 * slide at a position, so each onBind writes into the views from the most recent createView.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.OtherPlaylistModel;
import com.zhouwei.mzbanner.holder.MZViewHolder;

public class CarouselBannerAdapter implements MZViewHolder<OtherPlaylistModel.SlideShowVO> {

    private ImageView imageView;
    private TextView tv_title;
    RelativeLayout item_container;

    protected Context mContext;

    @Override
    public View createView(Context context) {
        // 返回页面布局文件
        mContext = context;
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against any container.
        View view = LayoutInflater.from(context).inflate(R.layout.item_carousel_layout, null);
        imageView = view.findViewById(R.id.img_cover);
        tv_title = view.findViewById(R.id.tv_title);
        item_container = view.findViewById(R.id.item_container);
        return view;
    }

    @Override
    public void onBind(Context context, int position, OtherPlaylistModel.SlideShowVO data) {
        // The cd icon shows while the image loads and again if the load fails; dontAnimate turns
        // off Glide's transition.
        Glide.with(context).load(data.getImgUrl())
                .error(R.mipmap.icon_cd)
                .placeholder(R.mipmap.icon_cd)
                .dontAnimate()
                .into(imageView);
        tv_title.setText(data.getTitle());
    }
}

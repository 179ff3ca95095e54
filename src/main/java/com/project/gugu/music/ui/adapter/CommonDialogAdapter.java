/*
 * Provides the pages of a dialog banner. createView inflates a page holding one image and keeps
 * that ImageView in a field. onBind loads the item's image URL into it with Glide, with no
 * placeholder or error image and no transition.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.CommonDialogConfig;
import com.zhouwei.mzbanner.holder.MZViewHolder;

public class CommonDialogAdapter implements MZViewHolder<CommonDialogConfig.ItemsBean> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        // 返回页面布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.item_commom_dialog, null);
        imageView = view.findViewById(R.id.iv_content_pic);
        return view;
    }

    @Override
    public void onBind(Context context, int position, CommonDialogConfig.ItemsBean data) {
        Glide.with(context).load(data.getImgUrl()).dontAnimate().into(imageView);
    }
}

/*
 * Renders playlists for a multi-selection editor of created collections. Each row shows the title
 * and a cover center-cropped with corners rounded by 5, while the selection flag is hidden on
 * every bind.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.GlideRoundTransform;
import com.project.gugu.music.utils.OnClickGesture;

public class CreatedCollectListEditorAdapter extends MultiSelectionAdapter<PlaylistEntity> {

    public CreatedCollectListEditorAdapter(Context context, OnClickGesture<PlaylistEntity> onClickGesture) {
        super(context, onClickGesture);
    }

    @Override
    public void convert(ViewHolder viewHolder, PlaylistEntity musicEntity) {
        viewHolder.title.setText(musicEntity.getTitle());
        // Set on each bind, so a reused row never shows the flag.
        viewHolder.select_flag.setVisibility(View.GONE);
        Glide.with(mContext)
                .load(musicEntity.getThumbnailURL())
                .error(R.mipmap.icon_squre)
                .centerCrop()
                .dontAnimate()
                .transform(new GlideRoundTransform(5))
                .placeholder(R.mipmap.icon_bitmap_rectangle)
                .into(viewHolder.img_cover);
    }

}

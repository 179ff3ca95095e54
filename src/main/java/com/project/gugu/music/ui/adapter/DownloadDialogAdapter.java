/*
 * Lists download options in a dialog as single-choice rows. Each row shows resolution, size and
 * format with an icon, and tapping a row selects it and redraws the list. selectPosition is the
 * only selection state; getCurrentModel returns the option at it, or null when the list is empty
 * or the index is out of range.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.ui.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DownloadDialogAdapter extends RecyclerView.Adapter<ViewHolder> {

    private List<DownloadInfoModel> mItems;
    protected Context mContext;
    /**
     * Defaults to the first row, and clearItems resets it to 0 as well.
     */
    private int selectPosition = 0;


    public DownloadDialogAdapter(Context context) {
        this.mContext = context;
        this.mItems = new ArrayList<>();
    }

    public void setSelectPosition(int position) {
        this.selectPosition = position;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(DownloadInfoModel entity, int position);
    }

    /**
     * Appends rather than replaces; a null list is ignored and nothing is notified.
     */
    public void addItems(List<DownloadInfoModel> datas) {
        if (datas != null) {
            mItems.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        mItems.clear();
        selectPosition = 0;
    }

    public DownloadInfoModel getCurrentModel() {
        // The range check also covers an empty list: the default 0 fails the size test, so null is
        // returned.
        if (selectPosition >= 0 && selectPosition < mItems.size()) {
            return mItems.get(selectPosition);
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.get(mContext, null, parent, R.layout.item_download_dialog, -1);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        DownloadInfoModel model = mItems.get(position);
        viewHolder.setText(R.id.tv_resolution, model.getResolution());
        // Only the row at selectPosition shows a selected radio button; every other row is cleared
        // explicitly because holders are reused.
        if (selectPosition == viewHolder.getAdapterPosition()) {
            viewHolder.getView(R.id.radio_button).setSelected(true);
        } else {
            viewHolder.getView(R.id.radio_button).setSelected(false);
        }
        // A null size shows a fixed in-progress text until a later bind has the value.
        if (model.getSize() != null) {
            viewHolder.setText(R.id.tv_size, model.getSize());
        } else {
            viewHolder.setText(R.id.tv_size, "计算大小中..");
        }

        // m4a options are labelled mp3 with the mp3 icon, and any other format shows its own name
        // with the mp4 icon; getFormat must not be null.
        if (model.getFormat().equals("m4a")) {
            viewHolder.setText(R.id.tv_format, "mp3");
            ((ImageView) viewHolder.getView(R.id.iv_mediaIcon)).setImageResource(R.mipmap.icon_mp3);
        } else {
            viewHolder.setText(R.id.tv_format, model.getFormat());
            ((ImageView) viewHolder.getView(R.id.iv_mediaIcon)).setImageResource(R.mipmap.icon_mp4);
        }

        viewHolder.getConvertView().setOnClickListener((v) -> {
            setSelectPosition(position);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}

/*
 * Drives a two-level expandable list of collections: group rows are data-bound GroupEntity
 * headers, and sub rows are PlaylistEntity playlists, both laid out by SecondaryListAdapter, which
 * calls back into the bind and click hooks here. On bind, the base class's per-group status flags
 * decide whether a group's editor button shows; group clicks also rotate an arrow. The editor
 * opens PlaylistManagerActivity with that group's playlists. Sub rows may show a more button that
 * opens a popup whose two entries, rename and delete, go to the popup listener. All three
 * listeners are optional and are checked for null before use.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;
import com.project.gugu.music.databinding.ItemCollectGroupLayoutBinding;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.entity.GroupEntity;
import com.project.gugu.music.ui.activity.PlaylistManagerActivity;
import com.project.gugu.music.ui.base.SecondaryListAdapter;
import com.project.gugu.music.ui.customview.popupwindow.CommonPopupWindow;
import com.project.gugu.music.ui.interfaces.OnPopupItemClickListener;
import com.project.gugu.music.utils.GlideSquareTransform;

import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter extends SecondaryListAdapter<CollectListAdapter.GroupItemViewHolder,
        CollectListAdapter.SubItemViewHolder, GroupEntity, PlaylistEntity> {

    /**
     * Optional; when null, a group click only changes the arrow and the editor visibility.
     */
    private OnItemClickListener<GroupEntity> mGroupItemOnClickListener;

    /**
     * Optional; when null, onSubItemClick does nothing.
     */
    private OnItemClickListener<PlaylistEntity> mSubItemOnClickListener;

    /**
     * Receives the first popup entry (rename) and the second (delete) with the playlist that
     * opened the popup; when null, the popup just closes.
     */
    private OnPopupItemClickListener<PlaylistEntity> mPopupItemClickListener;

    /**
     * Holds the last popup created, so a second tap while it is showing is ignored and its entries
     * can dismiss it.
     */
    private CommonPopupWindow popupWindow;

    private MyMusicViewModel mViewModel;

    /**
     * Handed to each group row binding in groupItemViewHolder.
     */
    private LifecycleOwner mLifecycleOwner;

    public CollectListAdapter(Context context, MyMusicViewModel viewModel, LifecycleOwner owner) {
        super(context);
        this.mViewModel = viewModel;
        this.mLifecycleOwner = owner;
    }

    /**
     * Passes the raw list unchanged to the base class's notifyNewData, with no checks here.
     */
    public void setData(List data) {
        notifyNewData(data);
    }

    public void setGroupItemOnClickListener(OnItemClickListener<GroupEntity> onItemClickListener) {
        this.mGroupItemOnClickListener = onItemClickListener;
    }

    public void setSubItemOnClickListener(OnItemClickListener<PlaylistEntity> onItemClickListener) {
        this.mSubItemOnClickListener = onItemClickListener;
    }

    public void setPopupItemClickListener(OnPopupItemClickListener<PlaylistEntity> popupItemClickListener) {
        this.mPopupItemClickListener = popupItemClickListener;
    }

    /**
     * Builds a new popup for the given playlist whenever none is open. Both entries capture this
     * call's data, so a tap reports the playlist whose more button opened the popup.
     */
    private void showPopupWindow(View anchorView, PlaylistEntity data) {
        // A popup already on screen takes priority, so the new request is dropped rather than
        // stacking a second window.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        popupWindow = new CommonPopupWindow.Builder(mContext)
                .setView(R.layout.layout_collect_window)
                .setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.AnimRight)
                .setViewOnclickListener(((view, layoutResId) -> {
                    TextView firstTextView = view.findViewById(R.id.text_first);
                    TextView secondTextView = view.findViewById(R.id.text_second);
                    firstTextView.setText(mContext.getResources().getText(R.string.collect_rename).toString());
                    secondTextView.setText(mContext.getResources().getText(R.string.collect_delete).toString());
                    firstTextView.setOnClickListener((View v) -> {
                        if (mPopupItemClickListener != null) {
                            mPopupItemClickListener.onFirstItemClick(data);
                        }
                        popupWindow.dismiss();
                    });

                    secondTextView.setOnClickListener((View v) -> {
                        if (mPopupItemClickListener != null) {
                            mPopupItemClickListener.onSecondItemClick(data);
                        }
                        popupWindow.dismiss();
                    });
                })).create();
        // The offsets shift the window left by the width the popup reports and up by the anchor's
        // height, so it lines up with the anchor's top instead of dropping below it.
        popupWindow.showAsDropDown(anchorView, -popupWindow.getWidth(), -anchorView.getHeight());
    }

    @Override
    public RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent) {
        // Inflated without attaching to parent, so RecyclerView adds the row itself.
        ItemCollectGroupLayoutBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_collect_group_layout, parent, false);
        binding.setLifecycleOwner(mLifecycleOwner); //此句不可少，否则LiveData数据变化的时候不能自动刷新xml
        return new GroupItemViewHolder(binding);
    }

    @Override
    public RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collect_layout, parent, false);
        return new SubItemViewHolder(view);
    }

    @Override
    public void onGroupItemBindViewHolder(GroupItemViewHolder groupItemViewHolder, int groupPosition) {
        // The binding receives the whole GroupEntity, and the layout reads its fields.
        GroupEntity model = getGroup(groupPosition);
        groupItemViewHolder.binding.setGroupItem(model);

        // The base class's groupItemStatus flag for this position sets the editor's visibility on
        // each bind; false removes it with GONE.
        if (!groupItemStatus.get(groupPosition)) {
            groupItemViewHolder.binding.collectEditor.setVisibility(View.GONE);
        } else {
            groupItemViewHolder.binding.collectEditor.setVisibility(View.VISIBLE);
        }

        groupItemViewHolder.binding.collectEditor.setOnClickListener(v -> {
            // The guard only checks that some status exists; the extra comes from dataTrees at the
            // captured groupPosition.
            if (groupItemStatus.size() > 0) {
                Intent intent = new Intent(mContext, PlaylistManagerActivity.class);
                DataTree group = dataTrees.get(groupPosition);
                // Copying the sub items into an ArrayList makes putExtra pick its Serializable
                // overload under the key collectList.
                intent.putExtra("collectList", new ArrayList(group.getSubItems()));
                mContext.startActivity(intent);
            }
        });

        // Applies the bound values to the views now instead of on the next frame, so a reused
        // holder does not briefly show the previous group.
        groupItemViewHolder.binding.executePendingBindings();
    }

    @Override
    public void onSubItemBindViewHolder(SubItemViewHolder subItemViewHolder, int groupPosition, int subPosition) {
        PlaylistEntity data = getSub(groupPosition, subPosition);
        // The cover is center-cropped and then passed through GlideSquareTransform(8); the
        // rectangle bitmap shows while loading and the square icon on failure.
        Glide.with(mContext)
                .load(data.getThumbnailURL())
                .error(R.mipmap.icon_squre)
                .centerCrop()
                .dontAnimate()
                .transform(new GlideSquareTransform(8))
                .placeholder(R.mipmap.icon_bitmap_rectangle)
                .into(subItemViewHolder.imgCover);

        subItemViewHolder.tvCollectName.setText(data.getTitle());

        StringBuffer sb = new StringBuffer();
        // The count text is the stream count followed by the song string resource, for example 12
        // followed by that resource's text.
        sb.append(data.getStream_count()).append(mContext.getResources().getText(R.string.song).toString());
        subItemViewHolder.tvItemCount.setText(sb.toString());

        // The more button is hidden for a FAVORITE_PLAYLIST title at sub position 0 and for
        // playlist types "2" and "3"; every other row shows it. A row with that title at sub
        // position 1 still gets the button. getTitle and getPlaylist_type must not be null.
        if ((data.getTitle().equals(MyMusicRepository.FAVORITE_PLAYLIST) && subPosition == 0) || data.getPlaylist_type().equals("2")||data.getPlaylist_type().equals("3")) {
            subItemViewHolder.itemMore.setVisibility(View.GONE);
        } else {
            subItemViewHolder.itemMore.setVisibility(View.VISIBLE);
        }

        // Set again on every bind, so the listener captures this row's playlist rather than a
        // previous one.
        subItemViewHolder.itemMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(subItemViewHolder.itemMore, data);
            }
        });

    }

    @Override
    public void onGroupItemClick(Boolean isExpanded, GroupItemViewHolder groupItemViewHolder, int groupPosition) {
        // isExpanded is the state before the tap. A collapsed group rotates the arrow to 180 and
        // shows the editor; an expanded one rotates it back to 0 and makes the editor INVISIBLE,
        // keeping its space, while a rebind uses GONE.
        if (!isExpanded) {
            // Target expand statue
            groupItemViewHolder.binding.imgIcon.animate().rotation(180);
            groupItemViewHolder.binding.collectEditor.setVisibility(View.VISIBLE);
        } else {
            // target close statue
            groupItemViewHolder.binding.imgIcon.animate().rotation(0);
            groupItemViewHolder.binding.collectEditor.setVisibility(View.INVISIBLE);
        }
        if (mGroupItemOnClickListener != null) {
            GroupEntity groupData = getGroup(groupPosition);
            mGroupItemOnClickListener.onItemClick(groupData, groupPosition);
        }

    }

    @Override
    public void onSubItemClick(SubItemViewHolder subItemViewHolder, int groupPosition, int subPosition) {
        // Passes subPosition within its group, not the adapter position, so the index alone does
        // not identify the group.
        if (mSubItemOnClickListener != null) {
            PlaylistEntity subData = getSub(groupPosition, subPosition);
            mSubItemOnClickListener.onItemClick(subData, subPosition);
        }
    }

    /**
     * Keeps the generated binding so bind and click code can reach group views through it.
     */
    static class GroupItemViewHolder extends RecyclerView.ViewHolder {

        ItemCollectGroupLayoutBinding binding;

        public GroupItemViewHolder(ItemCollectGroupLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Looks up its four views once at creation for reuse on every bind.
     */
    static class SubItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imgCover;

        TextView tvCollectName;

        TextView tvItemCount;

        ImageView itemMore;

        public SubItemViewHolder(View itemView) {
            super(itemView);
            imgCover = itemView.findViewById(R.id.img_cover);
            tvCollectName = itemView.findViewById(R.id.text_collect_name);
            tvItemCount = itemView.findViewById(R.id.text_item_count);
            itemMore = itemView.findViewById(R.id.img_more);
        }
    }

}

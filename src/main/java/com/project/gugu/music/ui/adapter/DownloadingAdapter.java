/*
 * Binds Aria download tasks, both single files and groups, to rows that show a title, a state
 * label, downloaded/total size and a percent bar, with a cancel button on each row. Fresh entities
 * come in through updateState or setProgress. Each of these finds the row by key under the
 * adapter's lock, swaps the new entity in and notifies only that row. A cancelled task is instead
 * removed, and the whole list is redrawn.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupEntity;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.project.gugu.music.R;
import com.project.gugu.music.ui.base.BaseAdapter;
import com.project.gugu.music.ui.base.ViewHolder;
import com.project.gugu.music.utils.CommonUtil;

import java.util.List;

public class DownloadingAdapter extends BaseAdapter<AbsEntity> {

    public DownloadingAdapter(Context context, List<AbsEntity> data, RecyclerView recyclerView) {
        super(context, R.layout.item_downloading_layout, data, recyclerView);
    }

    @Override public void convert(ViewHolder holder, final AbsEntity entity) {
        // A group task has no single file name; its alias names it.
        final String title = entity instanceof DownloadGroupEntity ? ((DownloadGroupEntity) entity).getAlias()
                : ((DownloadEntity) entity).getFileName();
        long size = entity.getFileSize();
        // Percent done, with a zero size treated as 0 to avoid dividing by zero; e.g. 50 of 200
        // bytes gives 50*100/200 = 25.
        final int progress = size == 0 ? 0 : (int) (entity.getCurrentProgress() * 100 / size);
        int state = entity.getState();
        // Any state not listed below, such as cancel, leaves the label blank.
        String stateStr = "";
        // Aria task state codes
        switch (state) {
            case IEntity.STATE_FAIL:
                stateStr = "点击重试";
                break;
            case IEntity.STATE_COMPLETE:
                stateStr = "下载完成";
                break;
            case IEntity.STATE_STOP:
                stateStr = "点击继续";
                break;
            case IEntity.STATE_WAIT:
                stateStr = "等待下载";
                break;
            case IEntity.STATE_RUNNING:
                stateStr = "点击暂停";
                break;
            case IEntity.STATE_PRE:
                stateStr = "等待下载";
                break;
        }

        holder.setText(R.id.tv_title, title);
        holder.setText(R.id.tv_state, stateStr);
        holder.setText(R.id.tv_size, convertCurrentSize(entity.getCurrentProgress()) + "/" + CommonUtil.formatFileSize(size));
        NumberProgressBar bar = holder.getView(R.id.number_progress_bar);
        bar.setProgress(progress);

        // The listener is set again on every bind, so it always cancels the task of the entity
        // bound to this row.
        holder.getView(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The row is not removed here; removal is left to updateState when it receives the
                // task in the cancelled state.
                Aria.download(mContext)
                        .load(entity.getId())
                        .cancel(true);
            }
        });
    }

    /**
     * 更新下载状态
     * @param entity 当前需要更新的任务实体
     */
    public synchronized void updateState(AbsEntity entity){
        // A cancelled task drops the row. The whole list is refreshed because no position is
        // looked up.
        if (entity.getState() == IEntity.STATE_CANCEL) {
            mDatas.remove(entity);
            notifyDataSetChanged();
        } else {
            // Looks the row up by getKey(entity), which is the download URL for a single task and
            // the group hash for a group, compared against each row's own getKey().
            int p = indexItem(getKey(entity));
            if (p != -1 && p < mDatas.size()) {
                mDatas.set(p, entity);
                notifyItemChanged(p);
            }
        }
    }

    /**
     * Linear scan that returns the first row whose getKey() equals key, or -1 if none does. It is
     * synchronized, so the scan cannot overlap updateState or setProgress.
     */
    private synchronized int indexItem(String key){
        for(int i=0; i< mDatas.size();i++){
            if(mDatas.get(i).getKey().equals(key))
                return i;
        }
        return -1;
    }

    private String convertCurrentSize(long size) {
        // A negative progress shows as "0" rather than as a formatted size.
        if (size < 0) {
            return "0";
        }
        return CommonUtil.formatFileSize(size);
    }

    /**
     * Same swap as updateState, but keyed by entity.getKey() and passing the entity as the notify
     * payload. A cancelled entity is swapped in here, not removed.
     */
    public synchronized void setProgress(AbsEntity entity) {
        int p = indexItem(entity.getKey());
        if (p != -1 && p < mDatas.size()) {
            mDatas.set(p, entity);
            notifyItemChanged(p, entity);
        }
    }

    /**
     * 获取需要更新的任务的key，单任务以下载url为key，组合任务以{@link DownloadGroupEntity#getGroupHash()}为key
     */
    private String getKey(AbsEntity entity) {
        if (entity instanceof DownloadEntity) {
            return ((DownloadEntity) entity).getUrl();
        } else if (entity instanceof DownloadGroupEntity) {
            return ((DownloadGroupEntity) entity).getGroupHash();
        }
        // An entity of any other subtype gets an empty key.
        return "";
    }
}

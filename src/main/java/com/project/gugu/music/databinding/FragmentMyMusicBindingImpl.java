/*
 * Binds the My Music fragment layout to a MyMusicViewModel, showing the favourite, history and
 * download counts as text. Four LiveData counts are observed as local fields 0 to 3. A change in
 * one sets its dirty bit, setting the view model sets bit 4, and invalidateAll sets bit 5.
 * executeBindings reads and clears the flags under the lock, then recomputes and writes only the
 * texts whose masks intersect the flags. Each pass also re-registers the observers, so a new view
 * model moves observation onto its own LiveData.
 */
package com.project.gugu.music.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.project.gugu.music.BR;
import com.project.gugu.music.R;

public class FragmentMyMusicBindingImpl extends FragmentMyMusicBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 3 (the three counts) are found by tag, the rest by id.
        sViewsWithIds = new android.util.SparseIntArray();
        // Values are positions in the 18-slot bindings array built by mapBindings; slot 0 is the
        // root, and slots 4 to 17 come from this table.
        sViewsWithIds.put(R.id.ad_container_rectangle, 4);
        sViewsWithIds.put(R.id.collect_recycler, 5);
        sViewsWithIds.put(R.id.favorite_layout, 6);
        sViewsWithIds.put(R.id.history_layout, 7);
        sViewsWithIds.put(R.id.img_cover_favorite, 8);
        sViewsWithIds.put(R.id.img_cover_history, 9);
        sViewsWithIds.put(R.id.img_cover_local, 10);
        sViewsWithIds.put(R.id.img_more, 11);
        sViewsWithIds.put(R.id.iv_local, 12);
        sViewsWithIds.put(R.id.rl_download, 13);
        sViewsWithIds.put(R.id.rl_local, 14);
        sViewsWithIds.put(R.id.text_add_collect, 15);
        sViewsWithIds.put(R.id.tv_local_count, 16);
        sViewsWithIds.put(R.id.tv_title_local, 17);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentMyMusicBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 slots: the root, three tagged counts and fourteen views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentMyMusicBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four local fields: the favourite, history, downloaded and downloading counts.
        super(bindingComponent, root, 4
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        // The superclass constructor does not take the root in slot 0, so it is kept here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The three views found by tag have their tags cleared after mapping, as the root does.
        this.textFavoriteCount.setTag(null);
        this.textHistoryCount.setTag(null);
        this.tvDownloadingCount.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is bit 5; every mask below includes it, so a full invalidation rebinds all
                // three texts.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            setViewmodel((com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewmodel(@Nullable com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // Bit 4 is in every mask, so a new view model recomputes all three counts and
            // re-registers all four observers.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    /**
     * fieldId 0 means the whole LiveData value changed. Example: a history count update reports
     * local field 1, which sets bit 0x2; only mask 0x32 matches it, so only the history text is
     * rebuilt.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field i maps to dirty bit i.
        if (localFieldId >= 0 && localFieldId < 4 && fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so changes that arrive during binding set fresh
            // bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The variable is read once into a local, so the whole pass uses one view model.
        com.project.gugu.music.mvvm.viewmodel.MyMusicViewModel viewmodel = mViewmodel;
        androidx.lifecycle.LiveData<java.lang.Long> viewmodelMFavSongsNum = null;
        androidx.lifecycle.LiveData<java.lang.Long> viewmodelMHistorySongsNum = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewmodelMDownloadedNum = null;
        androidx.lifecycle.LiveData<java.lang.Integer> viewmodelMDwonloadingNum = null;
        java.lang.String favoriteCount = null;
        java.lang.String historyCount = null;
        java.lang.String downloadCount = null;

        // 0x31 is bits 0, 4 and 5: the favourite LiveData, the view model, or a full invalidation.
        if ((dirtyFlags & 0x31L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.mFavSongsNum
                    viewmodelMFavSongsNum = viewmodel.mFavSongsNum;
                }
                // Registering null when there is no view model stops observing whatever LiveData
                // slot 0 held before.
                updateLiveDataRegistration(0, viewmodelMFavSongsNum);
                // safeUnbox turns a missing value into 0, so an unset count shows "0".
                favoriteCount = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(
                        viewmodelMFavSongsNum != null ? viewmodelMFavSongsNum.getValue() : null));
        }
        // 0x32 is bits 1, 4 and 5, for the history count.
        if ((dirtyFlags & 0x32L) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.mHistorySongsNum
                    viewmodelMHistorySongsNum = viewmodel.mHistorySongsNum;
                }
                updateLiveDataRegistration(1, viewmodelMHistorySongsNum);
                historyCount = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(
                        viewmodelMHistorySongsNum != null ? viewmodelMHistorySongsNum.getValue() : null));
        }
        // 0x3c is bits 2 to 5, so a change in either download LiveData refreshes the one combined
        // text.
        if ((dirtyFlags & 0x3cL) != 0) {
                if (viewmodel != null) {
                    // read viewmodel.mDownloadedNum, viewmodel.mDwonloadingNum
                    viewmodelMDownloadedNum = viewmodel.mDownloadedNum;
                    viewmodelMDwonloadingNum = viewmodel.mDwonloadingNum;
                }
                updateLiveDataRegistration(2, viewmodelMDownloadedNum);
                updateLiveDataRegistration(3, viewmodelMDwonloadingNum);
                int downloaded = androidx.databinding.ViewDataBinding.safeUnbox(
                        viewmodelMDownloadedNum != null ? viewmodelMDownloadedNum.getValue() : null);
                // Example: 7 downloaded and 2 downloading picks the formatted string with both
                // numbers, while 7 and 0 shows just "7".
                int downloading = androidx.databinding.ViewDataBinding.safeUnbox(
                        viewmodelMDwonloadingNum != null ? viewmodelMDwonloadingNum.getValue() : null);
                // @{viewmodel.mDwonloadingNum > 0 ? @string/my_music_downloading_count(...) : String.valueOf(viewmodel.mDownloadedNum)}
                downloadCount = downloading > 0
                        ? tvDownloadingCount.getResources().getString(R.string.my_music_downloading_count, downloaded, downloading)
                        : java.lang.String.valueOf(downloaded);
        }
        // Views are written only after all values are computed, using the same masks, so a text is
        // touched only when its inputs may have changed.
        if ((dirtyFlags & 0x31L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textFavoriteCount, favoriteCount);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textHistoryCount, historyCount);
        }
        if ((dirtyFlags & 0x3cL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDownloadingCount, downloadCount);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewmodel.mFavSongsNum
        flag 1 (0x2L): viewmodel.mHistorySongsNum
        flag 2 (0x4L): viewmodel.mDownloadedNum
        flag 3 (0x8L): viewmodel.mDwonloadingNum
        flag 4 (0x10L): viewmodel
        flag 5 (0x20L): null
    flag mapping end*/
}

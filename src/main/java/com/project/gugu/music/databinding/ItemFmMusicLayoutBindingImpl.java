/*
 * Binds an FM music row: Glide loads the item's thumbnail URL into the cover, and its channel
 * title goes into the singer text. All three views are found by tag, so no id table is needed.
 * Setting the item marks bit 0, invalidateAll marks bit 1, and executeBindings redoes both views
 * when either bit is set.
 */
package com.project.gugu.music.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;

public class ItemFmMusicLayoutBindingImpl extends ItemFmMusicLayoutBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.cardview.widget.CardView mboundView0;

    public ItemFmMusicLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root card at 0, the cover at 1 and the singer at 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemFmMusicLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Each tagged view has its tag cleared once mapBindings has located it.
        this.imgCover.setTag(null);
        this.tvSinger.setTag(null);
        this.mboundView0 = (androidx.cardview.widget.CardView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 alone replaces all flags; the combined mask 0x3 covers it.
                mDirtyFlags = 0x2L;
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
        // BR is written out in full here because it is not imported.
        if (com.project.gugu.music.BR.item == variableId) {
            setItem((com.project.gugu.music.service.database.collect.model.MusicEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable com.project.gugu.music.service.database.collect.model.MusicEntity Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.project.gugu.music.BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable inputs, so field changes are never handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are read and reset under the lock, so a setItem arriving during a bind
            // schedules its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.project.gugu.music.service.database.collect.model.MusicEntity item = mItem;
        java.lang.String itemThumbnailURL = null;
        java.lang.String itemChannelTitle = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null item both values stay null, so Glide receives a null URL and the
                // singer text is set to null.
                if (item != null) {
                    // read item.thumbnailURL
                    itemThumbnailURL = item.getThumbnailURL();
                    // read item.channelTitle
                    itemChannelTitle = item.getChannelTitle();
                }
        }
        // Same mask as above: values are computed first, then pushed to the views.
        if ((dirtyFlags & 0x3L) != 0) {
            // the cover comes in through Glide, the placeholder shows until then
            Glide.with(this.imgCover)
                    .load(itemThumbnailURL)
                    .placeholder(R.mipmap.icon_cd)
                    .error(R.mipmap.icon_cd)
                    .into(this.imgCover);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSinger, itemChannelTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}

/*
 * Binds a group row: the title and item count of a GroupEntity go into two text views. Setting the
 * item sets dirty bit 0 and schedules a rebind, and invalidateAll sets bit 1. Both bits fall in
 * mask 0x3, so either one triggers the same write of both texts. There are no observable fields,
 * so onFieldChange never marks anything dirty.
 */
package com.project.gugu.music.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.project.gugu.music.BR;
import com.project.gugu.music.R;

public class ItemCollectGroupLayoutBindingImpl extends ItemCollectGroupLayoutBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The icon and the editor are found by id in slots 3 and 4; the two texts in slots 1 and 2
        // are found by tag.
        sViewsWithIds.put(R.id.img_icon, 3);
        sViewsWithIds.put(R.id.collect_editor, 4);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ItemCollectGroupLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemCollectGroupLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order (editor, icon, count, title),
        // not the slot order.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvGroupCount.setTag(null);
        this.tvGroupTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Any id other than groupItem returns false.
        if (BR.groupItem == variableId) {
            setGroupItem((com.project.gugu.music.service.entity.GroupEntity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setGroupItem(@Nullable com.project.gugu.music.service.entity.GroupEntity GroupItem) {
        this.mGroupItem = GroupItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.groupItem);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the layout observes nothing.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags together under the lock keeps a concurrent
            // setGroupItem from being lost.
            mDirtyFlags = 0;
        }
        com.project.gugu.music.service.entity.GroupEntity groupItem = mGroupItem;
        java.lang.String groupItemTitle = null;
        java.lang.String groupItemItemCount = null;

        if ((dirtyFlags & 0x3L) != 0) {
                // A null item leaves both strings null, and that null is what both texts are set
                // to.
                if (groupItem != null) {
                    // read groupItem.title, groupItem.itemCount
                    groupItemTitle = groupItem.getTitle();
                    // Example: an item count of 5 becomes the text "5".
                    groupItemItemCount = java.lang.String.valueOf(groupItem.getItemCount());
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Both texts are written together, since one bit covers the whole item.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGroupCount, groupItemItemCount);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvGroupTitle, groupItemTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): groupItem
        flag 1 (0x2L): null
    flag mapping end*/
}

/*
 * Fills the binding fields from the inflated view tree and keeps the select-all radio button's
 * checked state in step with the view model's selectedAll LiveData. Setting a view model, or a
 * change to that LiveData, sets a bit in mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits under the lock. It then re-registers the LiveData in local slot 0
 * and pushes its current value into rbSelectAll. The constructor calls invalidateAll, so the first
 * binding pass runs even before any model is set.
 */
package com.project.gugu.music.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.project.gugu.music.BR;
import com.project.gugu.music.R;

public class ActivityPlaylistMusicManagerBindingImpl extends ActivityPlaylistMusicManagerBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its index in the array that mapBindings fills. Indexes 0 (root) and
        // 1 (rbSelectAll) are not listed here, because those two views are found through their
        // tags, which the constructor then clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 2);
        sViewsWithIds.put(R.id.toolbar, 3);
        sViewsWithIds.put(R.id.v_select_all, 4);
        sViewsWithIds.put(R.id.iv_line, 5);
        sViewsWithIds.put(R.id.recyclerView, 6);
        sViewsWithIds.put(R.id.iv_bottom, 7);
        sViewsWithIds.put(R.id.tv_remove, 8);
        sViewsWithIds.put(R.id.tv_append_playlist, 9);
        sViewsWithIds.put(R.id.guideline, 10);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivityPlaylistMusicManagerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array length, covering indexes 0 through 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityPlaylistMusicManagerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable slot, slot 0, which the selectedAll LiveData uses in
        // executeBindings and onFieldChange.
        super(bindingComponent, root, 1
            , (com.google.android.material.appbar.AppBarLayout) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.RadioButton) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.view.View) bindings[9]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[4]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The tags were only needed to locate these views, so they are cleared and left free for
        // other use.
        this.rootLayout.setTag(null);
        this.rbSelectAll.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than OR-ed, because bit 0x4 alone is enough for executeBindings:
                // its mask 0x7 includes it.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no included bindings, so any nonzero bit is the only sign of pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel) variable);
        }
        else {
            // Returns false for any id other than BR.viewModel, so callers can tell that the
            // variable does not belong to this layout.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Accepts null. The next pass then drops the LiveData observer and unchecks rbSelectAll.
     */
    public void setViewModel(@Nullable com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is registered only with viewModel.isSelectedAll(), which makes the cast
                // to LiveData<Boolean> hold.
                return onChangeViewModelSelectedAll((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSelectedAll(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelSelectedAll, int fieldId) {
        // 0 means any field changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Bit 0x1 marks the LiveData value as stale, so the next pass re-reads it.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared inside the lock. A change that arrives during the
            // pass then sets fresh bits for another rebind instead of being wiped out.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelSelectedAllGetValue = null;
        com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelSelectedAll = null;

        // All three bits lead to the same work, because the button depends on both the model and
        // its LiveData.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.selectedAll
                    viewModelSelectedAll = viewModel.isSelectedAll();
                }
                // Runs even when the result is null. The registration in slot 0 is replaced, so
                // the LiveData of a previous model stops triggering rebinds.
                updateLiveDataRegistration(0, viewModelSelectedAll);


                if (viewModelSelectedAll != null) {
                    // read viewModel.selectedAll.getValue()
                    viewModelSelectedAllGetValue = viewModelSelectedAll.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // safeUnbox turns null into false. For example, no model, no LiveData, or a LiveData
            // with no value yet all leave the button unchecked, while a value of TRUE checks it.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.rbSelectAll, androidx.databinding.ViewDataBinding.safeUnbox(viewModelSelectedAllGetValue));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.selectedAll
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}

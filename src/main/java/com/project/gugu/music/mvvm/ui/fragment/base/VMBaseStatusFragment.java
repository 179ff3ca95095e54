/*
 * Base fragment that wraps the subclass content view in a FrameLayout and offers loading, empty,
 * success and error states through a StatusLayoutManager built on request. The show methods do
 * nothing until setupStatusLayoutManager has been called. loadData, onSubscribe,
 * openPlaylistAppendDialog and onEventMainThread are empty hooks for subclasses to override.
 */
package com.project.gugu.music.mvvm.ui.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.ui.base.StatusLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A fragment whose content (onCreateContentView, kept in mContentView) sits in a frame, so that
 * loading, empty and error layouts can be shown over it. EventBus events arrive while started
 * (registered in onStart, after the subclass has bound its views).
 */
public abstract class VMBaseStatusFragment extends Fragment {

    /**
     * Set for each instance to the runtime subclass's simple name.
     */
    protected String TAG = getClass().getSimpleName();
    protected View mContentView;
    private StatusLayoutManager statusLayoutManager;

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mContentView = onCreateContentView(inflater, root);
        // A content view the subclass already attached, for example by inflating with attachToRoot
        // true into root, must not be added again; addView would throw IllegalStateException for a
        // view that has a parent.
        if (mContentView.getParent() == null) {
            root.addView(mContentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return root;
    }

    /**
     * Its retry calls loadData.
     */
    public void setupStatusLayoutManager(View contentView) {
        // The manager wraps whatever view is passed, which need not be mContentView.
        statusLayoutManager = new StatusLayoutManager(contentView, this::loadData);
    }

    public void showLoadingLayout() {
        // Still null before setupStatusLayoutManager, so any call before it is ignored.
        if (statusLayoutManager != null) statusLayoutManager.showLoadingLayout();
    }

    public void showEmptyLayout() {
        if (statusLayoutManager != null) statusLayoutManager.showEmptyLayout();
    }

    public void showSuccessLayout() {
        if (statusLayoutManager != null) statusLayoutManager.showSuccessLayout();
    }

    public void showErrorLayout() {
        if (statusLayoutManager != null) statusLayoutManager.showErrorLayout();
    }

    public void loadData() {
    }

    public void onSubscribe() {
    }

    public void openPlaylistAppendDialog(MusicEntity stream) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered at every stop, so events posted while the fragment is stopped are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
    }
}

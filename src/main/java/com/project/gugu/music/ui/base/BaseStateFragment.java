package com.project.gugu.music.ui.base;

import android.view.View;

import com.project.gugu.music.service.eventbus.events.EventBusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A lazy page with loading, empty and error layouts over its content, and EventBus events while
 * started (registered in onStart, after the subclass has bound its views).
 */
public abstract class BaseStateFragment extends BaseLazyFragment {

    protected String TAG = getClass().getSimpleName();
    protected StatusLayoutManager statusLayoutManager;

    /**
     * contentView must have a parent; its retry calls reloadContent.
     */
    protected void setupStatusLayoutManager(View contentView) {
        statusLayoutManager = new StatusLayoutManager(contentView, this::reloadContent);
    }

    public void showLoadingLayout() {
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

    public void reloadContent() {
        startLoading(true);
    }

    protected void startLoading(boolean loadImmediately) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
    }
}

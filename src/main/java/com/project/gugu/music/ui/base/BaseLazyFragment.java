package com.project.gugu.music.ui.base;

import androidx.fragment.app.Fragment;

/**
 * Calls onLazyLoad once, the first time the fragment is both resumed and visible to the user (a
 * pager page with the legacy visible-hint behaviour). That is always after onViewCreated and
 * onActivityCreated have run, so the subclass's views and view model are ready.
 */
public abstract class BaseLazyFragment extends Fragment {

    private boolean mLazyLoaded = false;

    protected void onLazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        tryLazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            tryLazyLoad();
        }
    }

    private void tryLazyLoad() {
        if (!mLazyLoaded && getUserVisibleHint() && getView() != null) {
            mLazyLoaded = true;
            onLazyLoad();
        }
    }
}

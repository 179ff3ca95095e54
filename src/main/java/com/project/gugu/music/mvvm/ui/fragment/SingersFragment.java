/*
 * Shows a paged list of singers from SingersViewModel. Each emission replaces the adapter's items
 * and tells the list whether more pages exist, and a click opens that singer's page.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.SingersViewModel;
import com.project.gugu.music.ui.adapter.SingerMoreAdapter;
import com.project.gugu.music.utils.NavigationHelper;

/**
 * The singer list (CommonActivity type 4 without a singer); a singer opens that singer's page.
 */
public class SingersFragment extends VMBaseListFragment<SingersViewModel> {

    private SingerMoreAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(), SingersViewModel.class);
        // Without this, the list would not ask the view model for further pages.
        mViewModel.setLoadMoreEnable(true);

        mAdapter = new SingerMoreAdapter(getContext(), this);
        mAdapter.setOnItemClickListener(artist -> NavigationHelper.openSingerPage(getContext(), artist));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        mViewModel.getItems().observe(getViewLifecycleOwner(), items -> {
            mAdapter.setItems(items);
            // The first argument reports the page as not empty; isHasMore decides whether the list
            // keeps asking for more.
            mRecyclerView.loadMoreFinish(false, mViewModel.isHasMore());
        });
    }
}

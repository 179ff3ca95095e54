package com.project.gugu.music.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.project.gugu.music.ui.fragment.DiscoveryFragment;
import com.project.gugu.music.ui.fragment.FmFragment;
import com.project.gugu.music.ui.fragment.MineFragment;
import com.project.gugu.music.ui.fragment.MyMusicFragment;
import com.project.gugu.music.ui.fragment.SearchFragment;

/**
 * MainActivity's five pages, in the order of its bottom navigation: 0 FM, 1 My music,
 * 2 Discovery, 3 Search, 4 Mine. The one-argument constructor keeps the legacy visible-hint
 * behaviour that the lazy pages rely on.
 */
public class MyFragmentViewPagerAdapter extends FragmentPagerAdapter {

    public MyFragmentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FmFragment();
            case 1:
                return new MyMusicFragment();
            case 2:
                return new DiscoveryFragment();
            case 3: // the search page
                return new SearchFragment();
            default: // 4
                return new MineFragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}

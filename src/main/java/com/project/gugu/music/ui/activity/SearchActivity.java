/*
 * Runs a search typed into an EditText, or one passed in, across three pager tabs. The first valid
 * query creates the pager adapter, whose fragments are built with mQuery. Later queries write the
 * new text into each attached fragment's arguments and tell the fragment to reload. mQuery is
 * saved in onSaveInstanceState and read back in onCreate, so a re-created screen repeats the last
 * search.
 */
package com.project.gugu.music.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.SearchViewModel;
import com.project.gugu.music.ui.fragment.CheckMorePlaylistFragment;
import com.project.gugu.music.ui.fragment.CheckMoreVideoFragment;
import com.project.gugu.music.ui.fragment.SearchResultFMA;

/**
 * Searches for the String extra "content" (or what is typed into the search field) in three tabs:
 * videos and playlists of the video service, and the backend's free mp3. Each search is saved to
 * the search history.
 */
public class SearchActivity extends BaseAdActivity {

    /**
     * The order must match getItem: index 0 is videos, 1 is playlists, and any other index is the
     * free-music tab. The length sets both the page count and the offscreen limit.
     */
    private static final int[] TAB_TITLES = {R.string.search_tab_videos,
            R.string.search_tab_playlists, R.string.search_tab_free_music};

    private EditText mSearchField;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SearchViewModel mViewModel;
    private String mQuery;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelFactory.obtainViewModel(this, SearchViewModel.class);
        mSearchField = findViewById(R.id.edit_search);
        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);

        // Handles the keyboard's search action and a hardware Enter key-down; Enter key-up returns
        // false, so one key press triggers only one search.
        mSearchField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });

        // A saved query takes priority over the intent's query, so after re-creation the last
        // search runs again. If no search was ever made, the saved value is null and the field
        // just receives focus.
        String content = savedInstanceState != null
                ? savedInstanceState.getString("content") : getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(content)) {
            mSearchField.setText(content);
            mSearchField.setSelection(content.length());
            search(content);
        } else {
            mSearchField.requestFocus();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("content", mQuery);
    }

    /**
     * The first query builds the three tabs; later ones go to the tabs already there.
     */
    public void search(String text) {
        // Null and whitespace-only input do nothing; "  jazz " becomes "jazz".
        String query = text == null ? "" : text.trim();
        if (query.isEmpty()) {
            return;
        }
        hideKeyboard();
        mViewModel.saveHistory(query);
        // mQuery must be set before the adapter is created, because getItem builds each fragment
        // from it.
        mQuery = query;
        if (mViewPager.getAdapter() == null) {
            // A limit of 2 with three tabs keeps every page attached, so each one is found in the
            // loop below on later queries.
            mViewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
            mViewPager.setAdapter(new SearchPagerAdapter());
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setVisibility(View.VISIBLE);
            // The new pages are already built with this query, so there is nothing to notify.
            return;
        }
        // The arguments are updated as well as the live page, so a fragment rebuilt from its
        // arguments uses the new query.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putString("key_search_query", query);
            }
            if (fragment instanceof CheckMoreVideoFragment) {
                ((CheckMoreVideoFragment) fragment).notifyDataSetChanged(query);
            } else if (fragment instanceof CheckMorePlaylistFragment) {
                ((CheckMorePlaylistFragment) fragment).notifyDataSetChanged(query);
            } else if (fragment instanceof SearchResultFMA) {
                ((SearchResultFMA) fragment).notifyDataSetChanged(query);
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token comes from the search field; the null check covers a missing system
            // service.
            imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
        }
        mSearchField.clearFocus();
    }

    private class SearchPagerAdapter extends FragmentPagerAdapter {

        SearchPagerAdapter() {
            // Only the selected page reaches RESUMED; the other pages are held at STARTED.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // and it reads mQuery at that moment.
            switch (position) {
                case 0:
                    return CheckMoreVideoFragment.getInstance(mQuery);
                case 1:
                    return CheckMorePlaylistFragment.getInstance(mQuery);
                default:
                    return SearchResultFMA.getInstance(mQuery);
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}

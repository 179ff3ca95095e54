/*
 * Single-page host activity. onCreate reads fragmentType from the launching intent, and createPage
 * returns the matching fragment and sets the title as a side effect. The fragment then goes into
 * fragment_container. An unknown or missing type closes the activity at once. createPage is
 * protected, so subclasses can map further types.
 */
package com.project.gugu.music.ui.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.mvvm.ui.fragment.SingersFragment;
import com.project.gugu.music.mvvm.ui.fragment.TopChartsFragment;
import com.project.gugu.music.mvvm.ui.fragment.TracksFragment;
import com.project.gugu.music.ui.fragment.AboutFragment;
import com.project.gugu.music.ui.fragment.FeedbackFragment;
import com.project.gugu.music.ui.fragment.PrivacyPolicyFragment;
import com.project.gugu.music.ui.fragment.SearchResultFMA;

/**
 * Hosts one page, picked by the int extra "fragmentType": 1 charts, 2 free tracks, 4 singers (or,
 * with the extra "singerName", that singer's songs), 5 privacy, 6 feedback, 7 FAQ, 8 about.
 */
public class CommonActivity extends BaseAdActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, which falls to the default branch and yields null.
        Fragment page = createPage(getIntent().getIntExtra("fragmentType", 0));
        if (page == null) {
            finish();
            return;
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the earlier one and adding again would stack a duplicate. createPage
        // still runs above on every start, so the title is set each time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, page)
                    .commit();
        }
    }

    /**
     * The page for a type, with the title set; null for an unknown type.
     */
    protected Fragment createPage(int fragmentType) {
        switch (fragmentType) {
            case 1:
                setActivityTitle(R.string.title_top_charts);
                return new TopChartsFragment();
            case 2:
                setActivityTitle(R.string.title_free_tracks);
                return new TracksFragment();
            case 4: {
                // When present, the singer name serves as both the page title and the query passed
                // to the search fragment.
                String singer = getIntent().getStringExtra("singerName");
                if (singer != null) {
                    setActivityTitle(singer);
                    return SearchResultFMA.getInstance(singer);
                }
                setActivityTitle(R.string.title_singers);
                return new SingersFragment();
            }
            case 5:
                setActivityTitle(R.string.title_privacy);
                return PrivacyPolicyFragment.getInstance(null);
            case 6:
                setActivityTitle(R.string.title_feedback);
                return new FeedbackFragment();
            case 7:
                setActivityTitle(R.string.title_faq);
                // The FAQ page reuses the privacy fragment, given a URL from resources in place of
                // null.
                return PrivacyPolicyFragment.getInstance(getString(R.string.url_faq));
            case 8:
                setActivityTitle(R.string.title_about);
                return new AboutFragment();
            default:
                return null;
        }
    }
}

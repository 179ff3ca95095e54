/*
 * Inflates the about layout, fills the version line from the package manager's record of this app,
 * and makes the privacy and FAQ texts open those pages through NavigationHelper.
 */
package com.project.gugu.music.ui.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.utils.NavigationHelper;

/**
 * CommonActivity's about page (fragmentType 8): the app's name and version, with links to the
 * privacy policy and the FAQ.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // If the lookup throws, the version text keeps the layout's default and the rest of the
        // page is still set up.
        try {
            PackageInfo info = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0);
            ((TextView) view.findViewById(R.id.tv_about_version))
                    .setText(getString(R.string.about_version, info.versionName, info.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        view.findViewById(R.id.tv_about_privacy).setOnClickListener(v -> NavigationHelper.openPrivacyPolicy(getContext()));
        view.findViewById(R.id.tv_about_faq).setOnClickListener(v -> NavigationHelper.openFAQ(getContext()));
        return view;
    }
}

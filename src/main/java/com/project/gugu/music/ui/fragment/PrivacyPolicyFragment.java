/*
 * Shows a privacy policy page in a WebView. A loading layout covers the page while it loads, and a
 * success layout replaces it once loading finishes. getInstance stores the URL in the arguments.
 * onActivityCreated reads it back, installs the page-finished callback and then loads, falling
 * back to a fixed URL when none was given.
 */
package com.project.gugu.music.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseStatusFragment;

public class PrivacyPolicyFragment extends VMBaseStatusFragment {
    private String url;
    private WebView webView;

    public static PrivacyPolicyFragment getInstance(String url) {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_privacy_policy, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupStatusLayoutManager(mContentView);
        webView = view.findViewById(R.id.webView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // The URL and client are set before loadData, which reads the URL and relies on the
            // callback to leave the loading layout.
            url = getArguments().getString("url");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showSuccessLayout();
            }
        });
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        showLoadingLayout();
        // A null URL, from missing arguments or a null argument, loads the built-in default page.
        webView.loadUrl(url == null ? "https://policy-host.example/policies/privacy/us.html" : url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Clears the WebView's children and then its parent's children, which takes the
            // WebView out of the hierarchy before destroy frees it.
            webView.removeAllViews();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            webView.destroy();
        }
    }
}

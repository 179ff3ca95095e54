/*
 * Wraps a content view in a FrameLayout built by the constructor. The content sits under a
 * centered progress bar and two centered text views. show() is the single switch behind every
 * public method, so exactly one of the four views is visible after any call. If the content has no
 * parent at construction, the frame is built but not placed in any layout.
 */
package com.project.gugu.music.ui.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.gugu.music.R;

/**
 * Puts a content view in a frame together with a loading, an empty and an error view, and shows
 * one of the four. A tap on the error view calls the retry listener. The frame takes the content's
 * place and layout params in its parent; the content keeps its id, so lookups still find it.
 */
public class StatusLayoutManager {

    public interface OnRetryListener {
        void onRetry();
    }

    private final View contentView;
    private final View loadingView;
    private final View emptyView;
    private final View errorView;

    public StatusLayoutManager(View contentView, OnRetryListener retryListener) {
        this.contentView = contentView;
        Context context = contentView.getContext();
        FrameLayout frame = new FrameLayout(context);
        // The frame goes in at the content's child index with the content's own layout params, so
        // the parent lays it out where the content was. Removing the content first keeps that
        // index correct.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(contentView);
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(frame, index, params);
        }
        // The content fills the frame, and the status views are added after it so they draw on
        // top.
        frame.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        frame.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        emptyView = statusText(context, R.string.status_empty);
        frame.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = statusText(context, R.string.status_error);
        // The click listener is set even when no retry listener was given; with a null one, taps
        // do nothing.
        errorView.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        frame.addView(errorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The manager starts with the content visible and all three status views gone.
        showSuccessLayout();
    }

    private static TextView statusText(Context context, int textRes) {
        TextView textView = new TextView(context);
        textView.setText(textRes);
        textView.setGravity(Gravity.CENTER);
        // This converts 24 dp to pixels; e.g. at density 2.0 it is 48 px on every side.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void show(View shown) {
        // Content is hidden with INVISIBLE rather than GONE, so it keeps its size in the frame
        // while a status view shows.
        contentView.setVisibility(shown == contentView ? View.VISIBLE : View.INVISIBLE);
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
    }

    public void showSuccessLayout() {
        show(contentView);
    }

    public void showLoadingLayout() {
        show(loadingView);
    }

    public void showEmptyLayout() {
        show(emptyView);
    }

    public void showErrorLayout() {
        show(errorView);
    }
}

/*
 * A text view that serves as the footer for the swipe-menu RecyclerView's load-more callbacks.
 * onWaitToLoadMore is the only callback that installs a click listener. onLoading and onLoadFinish
 * clear it, and onLoadError leaves it as it was.
 */
package com.project.gugu.music.ui.customview.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * The list footer: "loading" while a page loads, "no more" at the end, and a tap to retry after
 * an error or while waiting.
 */
public class LoadMoreFooterView extends TextView implements SwipeMenuRecyclerView.LoadMoreView {

    public LoadMoreFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // RecyclerView layout params with full width so the footer spans the list.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onLoading() {
        setOnClickListener(null);
        setText(R.string.footer_loading);
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        setOnClickListener(null);
        // Only hasMore picks the label here; dataEmpty is not read.
        setText(hasMore ? R.string.footer_load_more : R.string.footer_no_more);
    }

    @Override
    public void onWaitToLoadMore(SwipeMenuRecyclerView.LoadMoreListener loadMoreListener) {
        setText(R.string.footer_load_more);
        setOnClickListener(v -> loadMoreListener.onLoadMore());
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // Only the text changes, so a tap listener installed by an earlier onWaitToLoadMore stays
        // in place.
        setText(errorMessage);
    }
}

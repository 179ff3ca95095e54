/*
 * Connects a DownloadDialog to its layout. It looks up the title, list, loading, error and
 * ad-container views under a root view and stores them in the dialog's fields, then routes clicks
 * on the error layout, btn_set and btn_cancel to the dialog's onClick. unbind reverses this by
 * nulling the fields and detaching the three listeners, and it can run only once.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class DownloadDialog_ViewBinding implements Unbinder {
    private DownloadDialog target;

    private View errorLayoutView;

    private View btnSetView;

    private View btnCancelView;

    public DownloadDialog_ViewBinding(DownloadDialog target) {
        // Uses the window's decor view as the root, so it must run after setContentView has
        // inflated the layout.
        this(target, target.getWindow().getDecorView());
    }

    public DownloadDialog_ViewBinding(final DownloadDialog target, View source) {
        this.target = target;

        // findRequiredViewAsType throws with the given description if the id is missing from the
        // layout or the view has a different type.
        target.tvVideoTitle = Utils.findRequiredViewAsType(source, R.id.tv_video_title, "field 'tvVideoTitle'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mLoadLayout = Utils.findRequiredViewAsType(source, R.id.load_layout, "field 'mLoadLayout'", LinearLayout.class);
        // The error layout is both a bound field and a click target, so it is looked up once as a
        // plain View and then cast.
        errorLayoutView = Utils.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout' and method 'onClick'");
        target.mErrorLayout = Utils.castView(errorLayoutView, R.id.error_layout, "field 'mErrorLayout'", LinearLayout.class);
        // The debouncing listener ignores further clicks until a task posted after the first click
        // has run, so a double tap does not call onClick twice.
        errorLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.adContainer = Utils.findRequiredViewAsType(source, R.id.fl_ad_container, "field 'adContainer'", FrameLayout.class);
        btnSetView = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
        btnSetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        btnCancelView = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        btnCancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        DownloadDialog target = this.target;
        // A second unbind throws, which is why DownloadDialog.destroy nulls its Unbinder after the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvVideoTitle = null;
        target.mRecyclerView = null;
        target.mLoadLayout = null;
        target.mErrorLayout = null;
        target.adContainer = null;

        errorLayoutView.setOnClickListener(null);
        errorLayoutView = null;
        btnSetView.setOnClickListener(null);
        btnSetView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}

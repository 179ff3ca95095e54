/*
 * Binds DownloadingFragment's refresh layout, list and two button fields to views found by id in
 * the given root. Clicks on both buttons go to the fragment's onClick through debouncing
 * listeners. The button views are kept so that unbind can detach their listeners. unbind nulls the
 * bound fields and may run only once; a second call throws IllegalStateException because target is
 * already null.
 */
package com.project.gugu.music.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class DownloadingFragment_ViewBinding implements Unbinder {
    private DownloadingFragment target;

    private View startAllView;
    private View stopAllView;

    public DownloadingFragment_ViewBinding(DownloadingFragment target, View source) {
        this.target = target;

        target.mRefreshLayout =
                Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mRefreshLayout'",
                        SwipeRefreshLayout.class);
        target.mRecyclerView =
                Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'",
                        SwipeMenuRecyclerView.class);

        // The start-all view is looked up once and used both for the tvStartAll field and as the
        // click source. The stop-all view below follows the same steps.
        View view = Utils.findRequiredView(source, R.id.tv_start_all, "field" +
                " 'tvStartAll' and method 'onClick'");
        target.tvStartAll = Utils.castView(view, R.id.tv_start_all,
                "field 'tvStartAll'", TextView.class);
        startAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_stop_all, "field" +
                " 'tvStopAll' and method 'onClick'");
        target.tvStopAll = Utils.castView(view, R.id.tv_stop_all,
                "field 'tvStopAll'", TextView.class);
        stopAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        DownloadingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail at the check above.
        this.target = null;

        target.mRefreshLayout = null;
        target.mRecyclerView = null;

        target.tvStartAll = null;
        target.tvStopAll = null;

        startAllView.setOnClickListener(null);
        startAllView = null;
        stopAllView.setOnClickListener(null);
        stopAllView = null;
    }
}

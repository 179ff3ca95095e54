/*
 * Connects a CollectDialog to its views. It looks up the required recycler view into the dialog's
 * field and routes clicks on the add button to the dialog's onClick through a listener that
 * filters rapid repeat clicks. unbind() undoes both and may run once; a second call throws.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class CollectDialog_ViewBinding implements Unbinder {
    private CollectDialog target;

    private View addCollectView;

    public CollectDialog_ViewBinding(CollectDialog target) {
        // Searches the dialog window's decor view, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public CollectDialog_ViewBinding(final CollectDialog target, View source) {
        this.target = target;

        View view;
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.collect_recycler, "field 'mRecyclerView'",
                RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.add_collect, "method 'onClick'");
        addCollectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        CollectDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind hit the check above.
        this.target = null;

        target.mRecyclerView = null;

        // Removing the listener drops the button's reference to the dialog.
        addCollectView.setOnClickListener(null);
        addCollectView = null;
    }
}

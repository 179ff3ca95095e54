/*
 * Binds the title TextView and ListView of a LocalOrOnlineDialog into its fields, and sends clicks
 * on btn_set and btn_cancel to its onClick, which either turns the checked row into a type code or
 * dismisses the dialog. unbind clears the fields and both listeners, and throws on a second call.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class LocalOrOnlineDialog_ViewBinding implements Unbinder {
    private LocalOrOnlineDialog target;

    private View btnSetView;

    private View btnCancelView;

    public LocalOrOnlineDialog_ViewBinding(LocalOrOnlineDialog target) {
        // Uses the window's decor view as the root, so it runs only after the layout is set;
        // LocalOrOnlineDialog binds right after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public LocalOrOnlineDialog_ViewBinding(final LocalOrOnlineDialog target, View source) {
        this.target = target;

        // Each lookup throws with its description if the layout lacks the id or the view has
        // another type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
        btnSetView = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
        // Debounced, so a quick double tap on btn_set calls onConfirm once rather than twice.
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
        LocalOrOnlineDialog target = this.target;
        // Clearing target first makes unbind one-shot; a repeated call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.listView = null;

        btnSetView.setOnClickListener(null);
        btnSetView = null;
        btnCancelView.setOnClickListener(null);
        btnCancelView = null;
    }
}

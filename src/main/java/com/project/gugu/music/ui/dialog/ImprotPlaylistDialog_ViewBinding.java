/*
 * Binds the title TextView and ListView of an ImprotPlaylistDialog from a root view into the
 * dialog's fields, and routes the btn_set and btn_cancel buttons to its onClick. unbind clears
 * those fields and listeners, and throws if the bindings were already cleared.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class ImprotPlaylistDialog_ViewBinding implements Unbinder {
    private ImprotPlaylistDialog target;

    private View btnSetView;

    private View btnCancelView;

    public ImprotPlaylistDialog_ViewBinding(ImprotPlaylistDialog target) {
        // Uses the window's decor view as the root, so the dialog's layout must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public ImprotPlaylistDialog_ViewBinding(final ImprotPlaylistDialog target, View source) {
        this.target = target;

        // Each required lookup throws with its description if the id is absent or the view has
        // another type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
        btnSetView = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
        // Debounced, so a rapid second tap is dropped until a task posted after the first tap has
        // run.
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
        ImprotPlaylistDialog target = this.target;
        // The target is copied to a local before this.target is reset, so its fields can still be
        // cleared; a repeated call fails at the null check.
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

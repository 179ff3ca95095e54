package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

/**
 * ButterKnife binding for LocalOrOnlineDialog. It uses the same ids as ImprotPlaylistDialog, with
 * confirm and cancel both routed to onClick.
 */
public class LocalOrOnlineDialog_ViewBinding implements Unbinder {
    private LocalOrOnlineDialog target;

    private View view7f090088;

    private View view7f09007e;

    public LocalOrOnlineDialog_ViewBinding(LocalOrOnlineDialog target) {
        // Needs the decor view, so binding must come after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public LocalOrOnlineDialog_ViewBinding(final LocalOrOnlineDialog target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
        view7f090088 = Utils.findRequiredView(source, R.id.btn_set, "method 'onClick'");
        view7f090088.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view7f09007e = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
        view7f09007e.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        LocalOrOnlineDialog target = this.target;
        // A second unbind() throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.listView = null;

        // Clearing the click listeners drops the views' references to the dialog.
        view7f090088.setOnClickListener(null);
        view7f090088 = null;
        view7f09007e.setOnClickListener(null);
        view7f09007e = null;
    }
}

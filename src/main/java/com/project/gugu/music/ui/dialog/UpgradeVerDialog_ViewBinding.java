/*
 * Connects UpgradeVerDialog's view fields and its onClick handler to the views under a root view,
 * and undoes that on unbind. The constructor looks up each required view by id and casts it to the
 * field's type. It gives the three clickable views a debouncing listener that forwards the clicked
 * view to the dialog's onClick, which then switches on its id. It keeps those three views so
 * unbind can detach their listeners and clear the dialog's fields; unbind works once and throws on
 * a second call.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class UpgradeVerDialog_ViewBinding implements Unbinder {
  private UpgradeVerDialog target;

  private View googlePlayView;
  private View btnCancelView;
  private View updateNowView;

  /**
   * Uses the window's decor view as root, so it only finds the views once setContentView has run.
   */
  public UpgradeVerDialog_ViewBinding(UpgradeVerDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public UpgradeVerDialog_ViewBinding(final UpgradeVerDialog target, View source) {
    this.target = target;

    // A missing id or a wrong view type fails here, with the quoted field name in the message.
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.update_version, "field 'tvVersion'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.update_content, "field 'tvContent'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.google_play, "field 'tvGooglePlay' and method 'onClick'");
    target.tvGooglePlay = Utils.castView(view, R.id.google_play, "field 'tvGooglePlay'", TextView.class);
    googlePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.btn_cancel, "field 'ivClose'", ImageView.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The update button has no field; only its click listener is set, and the view is kept so
    // unbind can remove that listener.
    view = Utils.findRequiredView(source, R.id.update_now, "method 'onClick'");
    updateNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    UpgradeVerDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.tvVersion = null;
    target.tvContent = null;
    target.tvGooglePlay = null;
    target.ivClose = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the dialog.
    googlePlayView.setOnClickListener(null);
    googlePlayView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    updateNowView.setOnClickListener(null);
    updateNowView = null;
  }
}

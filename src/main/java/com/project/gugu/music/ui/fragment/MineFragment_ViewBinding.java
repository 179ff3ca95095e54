/*
 * Connects MineFragment to its inflated layout. It looks up each required view by id, stores seven
 * of them in the fragment's fields, and sends clicks on nine views to MineFragment.onClick through
 * debouncing listeners. Each clickable view is also kept here so unbind can remove its listener.
 * The constructor needs the inflated layout as its source. unbind may be called only once, and
 * afterwards the fragment's view fields are null.
 */
package com.project.gugu.music.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;
import com.project.gugu.music.ui.customview.SideItemView;

public class MineFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. unbind sets it to null, which also marks the bindings as cleared.
     */
    private MineFragment target;
    /**
     * Each view field below holds a clickable view only so that unbind can detach its listener.
     */
    private View imgHeadView;
    private View sideCheckVersionView;
    private View sideGuideView;
    private View sideExitView;
    private View sideDlRemainingView;
    private View sideFeedbackView;
    private View sideTimerView;
    private View sideSettingView;
    private View sideAboutView;

    public MineFragment_ViewBinding(MineFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks the id, naming this field and method in the
        // error; castView then checks that the view is an ImageView.
        view = Utils.findRequiredView(source, R.id.img_head, "field 'imgHead' and method 'onClick'");
        target.imgHead = Utils.castView(view, R.id.img_head, "field 'imgHead'", ImageView.class);
        imgHeadView = view;
        // DebouncingOnClickListener drops a click that follows right after another, so a rapid
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The text views have no click handler, so they are only looked up, cast and assigned.
        target.textUserName = Utils.findRequiredViewAsType(source, R.id.text_user_name, "field 'textUserName'", TextView.class);
        target.textUserEmail = Utils.findRequiredViewAsType(source, R.id.text_user_email, "field 'textUserEmail'", TextView.class);
        view = Utils.findRequiredView(source, R.id.side_check_version, "field 'sideCheckVersion' and method 'onClick'");
        target.sideCheckVersion = Utils.castView(view, R.id.side_check_version, "field 'sideCheckVersion'", SideItemView.class);
        sideCheckVersionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.side_guide, "field 'sideGuide' and method 'onClick'");
        target.sideGuide = Utils.castView(view, R.id.side_guide, "field 'sideGuide'", SideItemView.class);
        sideGuideView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.side_exit, "field 'sideExit' and method 'onClick'");
        target.sideExit = Utils.castView(view, R.id.side_exit, "field 'sideExit'", SideItemView.class);
        sideExitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.side_dl_remaining, "field 'sideDlRemaining' and method 'onClick'");
        target.sideDlRemaining = Utils.castView(view, R.id.side_dl_remaining, "field 'sideDlRemaining'", SideItemView.class);
        sideDlRemainingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Feedback, timer, settings and about have no field in the fragment; they are looked up
        // only to attach the shared click handler.
        view = Utils.findRequiredView(source, R.id.side_feedback, "method 'onClick'");
        sideFeedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.side_timer, "method 'onClick'");
        sideTimerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.side_setting, "method 'onClick'");
        sideSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.side_about, "method 'onClick'");
        sideAboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        MineFragment target = this.target;
        // A second unbind finds target null and throws, so callers must unbind exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        // Clearing the fragment's fields lets the views be released; the fragment's null checks
        // depend on this.
        target.imgHead = null;
        target.textUserName = null;
        target.textUserEmail = null;
        target.sideCheckVersion = null;
        target.sideGuide = null;
        target.sideExit = null;
        target.sideDlRemaining = null;
        // Removing the listeners drops the views' references back to the fragment, which the
        // anonymous handlers hold.
        imgHeadView.setOnClickListener(null);
        imgHeadView = null;
        sideCheckVersionView.setOnClickListener(null);
        sideCheckVersionView = null;
        sideGuideView.setOnClickListener(null);
        sideGuideView = null;
        sideExitView.setOnClickListener(null);
        sideExitView = null;
        sideDlRemainingView.setOnClickListener(null);
        sideDlRemainingView = null;
        sideFeedbackView.setOnClickListener(null);
        sideFeedbackView = null;
        sideTimerView.setOnClickListener(null);
        sideTimerView = null;
        sideSettingView.setOnClickListener(null);
        sideSettingView = null;
        sideAboutView.setOnClickListener(null);
        sideAboutView = null;
    }
}

/*
 * Connects FmFragment's view fields to views found under a root view and sends clicks on five
 * image buttons to its onClick. The constructor looks up each required view, checks its type and
 * assigns the field, keeping the clickable views so listeners can be removed later. unbind nulls
 * the fragment fields, detaches each listener and drops the target, and it may run only once.
 */
package com.project.gugu.music.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;
import com.project.gugu.music.ui.customview.FmSeekBarView;
import com.project.gugu.music.ui.customview.MyViewPager;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class FmFragment_ViewBinding
    implements Unbinder
{
    /**
     * Null after unbind; a second unbind sees this and throws.
     */
    private FmFragment target;

    /**
     * Kept only so unbind can remove their click listeners.
     */
    private View imgPlayModelView;
    private View imgPlayPauseView;
    private View imgLastView;
    private View imgNextView;
    private View imgAddView;

    @UiThread
    public FmFragment_ViewBinding(final FmFragment target,
                                  View source)
    {
        this.target = target;

        View view;
        // Throws when the id is missing from the layout; the text names the field and method in
        // that error.
        view = Utils.findRequiredView(source,
                                      R.id.img_play_model,
                                      "field 'imgPlayModel' and method 'onClick'");
        target.imgPlayModel = Utils.castView(view,
                                             R.id.img_play_model,
                                             "field 'imgPlayModel'",
                                             ImageView.class);
        imgPlayModelView = view;
        // The debouncing listener drops a second click that arrives before the first has been
        // handled, so a fast double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source,
                                      R.id.img_play_pause,
                                      "field 'imgPlayPause' and method 'onClick'");
        target.imgPlayPause = Utils.castView(view,
                                             R.id.img_play_pause,
                                             "field 'imgPlayPause'",
                                             ImageView.class);
        imgPlayPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        // Views without click handlers are only looked up and cast to the field's type.
        target.textTitle = Utils.findRequiredViewAsType(source,
                                                        R.id.tv_title,
                                                        "field 'textTitle'",
                                                        TextView.class);
        target.indicator = Utils.findRequiredViewAsType(source,
                                                        R.id.magic_indicator,
                                                        "field 'indicator'",
                                                        MagicIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source,
                                                        R.id.view_pager,
                                                        "field 'viewPager'",
                                                        MyViewPager.class);
        target.mDiscreteScrollView = Utils.findRequiredViewAsType(source,
                                                                  R.id.discrete_scroll_view,
                                                                  "field 'mDiscreteScrollView'",
                                                                  DiscreteScrollView.class);
        target.fmSeekBarView = Utils.findRequiredViewAsType(source,
                                                            R.id.seek_bar,
                                                            "field 'fmSeekBarView'",
                                                            FmSeekBarView.class);
        // These three buttons have no field; they are bound only for their click handler.
        view = Utils.findRequiredView(source,
                                      R.id.img_last,
                                      "method 'onClick'");
        imgLastView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source,
                                      R.id.img_next,
                                      "method 'onClick'");
        imgNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source,
                                      R.id.img_add,
                                      "method 'onClick'");
        imgAddView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clicked)
            {
                target.onClick(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        // The local copy lets the fields be cleared after target is nulled, and the null check
        // rejects a repeat unbind.
        FmFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields is what the fragment's null checks detect after unbind.
        target.imgPlayModel = null;
        target.imgPlayPause = null;
        target.textTitle = null;
        target.indicator = null;
        target.viewPager = null;
        target.mDiscreteScrollView = null;
        target.fmSeekBarView = null;

        // Removing listeners stops the views from keeping a reference to the fragment through
        // their click handlers.
        imgPlayModelView.setOnClickListener(null);
        imgPlayModelView = null;
        imgPlayPauseView.setOnClickListener(null);
        imgPlayPauseView = null;
        imgLastView.setOnClickListener(null);
        imgLastView = null;
        imgNextView.setOnClickListener(null);
        imgNextView = null;
        imgAddView.setOnClickListener(null);
        imgAddView = null;
    }
}

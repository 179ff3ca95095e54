/*
 * A DialogFragment, set up by chained setters before it is shown, that places a caller-owned ad
 * view over a fallback image loaded with Glide. onCreateView moves the ad view into its container
 * and wires Play and Close. onDestroyView takes the ad view back out, so the same view can be
 * attached elsewhere later. Because onDismiss reports on every dismissal, tapping Play delivers 2
 * and then 0 to the listener, while Close or a back press delivers only 0.
 */
package com.project.gugu.music.ui.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.project.gugu.music.R;

/**
 * Shown before online playback: the preloaded rectangle ad (or the track's cover when there is
 * none) with play and close buttons. Play reports action 2; every dismissal reports action 0.
 */
public class PopupAdDialog extends DialogFragment {

    public interface OnActionListener {
        void onAction(int action);
    }

    private PublisherAdView mAdView;
    private String mDefaultImg;
    private OnActionListener mListener;

    /**
     * Each setter returns this so calls can be chained. They must run before the view is created,
     * because onCreateView reads the fields only once.
     */
    public PopupAdDialog setAdView(PublisherAdView adView) {
        mAdView = adView;
        return this;
    }

    public PopupAdDialog setDefaultImg(String url) {
        mDefaultImg = url;
        return this;
    }

    public PopupAdDialog setListener(OnActionListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_popup_ad, container, false);
        FrameLayout adContainer = view.findViewById(R.id.fl_popup_ad);
        ImageView defaultImg = view.findViewById(R.id.img_default);
        Glide.with(getActivity()).load(mDefaultImg)
                .placeholder(R.mipmap.icon_bitmap_rectangle)
                .error(R.mipmap.icon_bitmap_rectangle)
                .into(defaultImg);
        if (mAdView != null) {
            // A View can have only one parent, and addView throws if the ad is still attached to
            // an earlier container, so it is detached first.
            if (mAdView.getParent() != null) {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }
            adContainer.addView(mAdView);
        }
        view.findViewById(R.id.btn_play).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAction(2);
            }
            dismiss();
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDestroyView() {
        if (mAdView != null && mAdView.getParent() != null) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onAction(0);
        }
    }
}

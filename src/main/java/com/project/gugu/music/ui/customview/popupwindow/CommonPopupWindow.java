/*
 * create() inflates the layout with no parent and wraps it in a focusable window with a
 * transparent background that closes on outside touches. It applies an animation style if one was
 * set, and only then hands the view to the ViewInterface callback for wiring. The constructor
 * measures the content without limits. The size getters fall back to that measured size when the
 * window size is not positive, so callers can work out offsets before showing the popup.
 */
package com.project.gugu.music.ui.customview.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout. The caller wires the layout's views in
 * ViewInterface.getChildView; the content is measured up front so getWidth/getHeight give its size
 * before it shows.
 */
public class CommonPopupWindow extends PopupWindow {

    private CommonPopupWindow(View contentView, int width, int height) {
        // true makes the window focusable, so it receives key events such as back.
        super(contentView, width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // UNSPECIFIED in both directions gives the content's natural size, whatever width and
        // height were passed in.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        // WRAP_CONTENT (-2) and MATCH_PARENT (-1) are not positive, so either one reports the
        // measured size; e.g. WRAP_CONTENT with content measured at 300 px returns 300.
        return width > 0 ? width : getContentView().getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        return height > 0 ? height : getContentView().getMeasuredHeight();
    }

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    public static class Builder {
        private final Context mContext;
        private int mLayoutResId;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        /**
         * -1 means no style was chosen, and the window keeps its default animation.
         */
        private int mAnimationStyle = -1;
        private ViewInterface mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(int layoutResId) {
            mLayoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            mWidth = width;
            mHeight = height;
            return this;
        }

        public Builder setAnimationStyle(int animationStyle) {
            mAnimationStyle = animationStyle;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            mListener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            // The view is inflated with no parent, so the layout root's own layout params are
            // dropped and the popup size comes from setWidthAndHeight.
            View view = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
            CommonPopupWindow window = new CommonPopupWindow(view, mWidth, mHeight);
            if (mAnimationStyle != -1) {
                window.setAnimationStyle(mAnimationStyle);
            }
            if (mListener != null) {
                // This runs after the window exists and receives the inflated view, so the
                // callback can find children by id and set listeners on them.
                mListener.getChildView(view, mLayoutResId);
            }
            return window;
        }
    }
}

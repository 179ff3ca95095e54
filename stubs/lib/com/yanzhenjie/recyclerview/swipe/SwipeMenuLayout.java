// Stands in for recyclerview-swipe (com.yanzhenjie.recyclerview.swipe): a row that slides left to show its right menu.
package com.yanzhenjie.recyclerview.swipe;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
class SwipeMenuLayout extends ViewGroup {
    interface Callback {
        void onMenuOpen(SwipeMenuLayout layout);

        void onMenuItemClick(SwipeMenuLayout layout, int menuPosition);
    }

    private final View mContent;
    private final LinearLayout mMenu;
    private final Callback mCallback;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;

    /**
     * Only a right menu is built here, unlike the library's layout, which can also hold a left
     * menu that a swipe to the right opens.
     */
    SwipeMenuLayout(Context context, View content, SwipeMenu rightMenu, Callback callback) {
        super(context);
        mContent = content;
        mCallback = callback;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        addView(content);
        mMenu = new LinearLayout(context);
        for (int i = 0; i < rightMenu.getMenuItems().size(); i++) {
            mMenu.addView(createItemView(context, rightMenu.getMenuItems().get(i), i));
        }
        addView(mMenu);
    }

    private View createItemView(Context context, SwipeMenuItem item, int index) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        if (item.getImage() != null) {
            ImageView image = new ImageView(context);
            image.setImageDrawable(item.getImage());
            view.addView(image);
        }
        if (item.getText() != null) {
            TextView text = new TextView(context);
            text.setText(item.getText());
            text.setTextColor(item.getTextColor());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
            text.setGravity(Gravity.CENTER);
            view.addView(text);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
        view.setOnClickListener(v -> mCallback.onMenuItemClick(this, index));
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(mContent.getMeasuredWidth(), widthMeasureSpec);
        int height = mContent.getMeasuredHeight();
        mMenu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        mContent.layout(0, 0, width, mContent.getMeasuredHeight());
        mMenu.layout(width, 0, width + mMenu.getMeasuredWidth(), mMenu.getMeasuredHeight());
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void smoothOpen() {
        mCallback.onMenuOpen(this);
        animateTo(mMenu.getMeasuredWidth());
    }

    void smoothClose() {
        animateTo(0);
    }

    void closeNow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        scrollTo(0, 0);
    }

    private void animateTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
        mAnimator.addUpdateListener(a -> scrollTo((Integer) a.getAnimatedValue(), 0));
        mAnimator.start();
    }

    /** Starts a drag once the finger moved sideways more than the slop. */
    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (!mDragging && mMenu.getMeasuredWidth() > 0 && Math.abs(dx) > mTouchSlop
                && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mLastX = ev.getX();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDrag(ev);
            case MotionEvent.ACTION_UP:
                // a tap on the row while its menu is open only closes the menu
                if (isOpen() && ev.getX() < getWidth() - getScrollX()) {
                    smoothClose();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    int x = (int) (getScrollX() - (ev.getX() - mLastX));
                    scrollTo(Math.max(0, Math.min(mMenu.getMeasuredWidth(), x)), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Only the distance decides here, at half the menu width, and fling speed is
                    // ignored, unlike the library, which also opens or closes a menu on a fast
                    // fling.
                    if (getScrollX() > mMenu.getMeasuredWidth() / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}

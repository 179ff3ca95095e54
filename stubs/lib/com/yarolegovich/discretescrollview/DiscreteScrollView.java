// Stands in for DiscreteScrollView (com.yarolegovich.discretescrollview): an androidx RecyclerView that snaps one
// item to its center, reports scroll start, end and the current item, and transforms items by their distance.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        /** scrollPosition runs from 0 to -1 (toward the next item) or 1 (toward the previous one). */
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      @Nullable T currentHolder, @Nullable T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final LinearLayoutManager mLayoutManager;
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private final List<ScrollStateChangeListener> mScrollListeners = new ArrayList<>();
    private final List<OnItemChangedListener> mItemListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer mTransformer;
    private int mTransitionTime = 150;
    private int mCurrent = NO_POSITION;
    private boolean mScrollStartPending = true;
    private boolean mDataChanged;
    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
        }
    };

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mLayoutManager = new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView view, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(view.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // one item's width in the transition time
                        return mTransitionTime / (float) Math.max(1, itemSize());
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        };
        // setLayoutManager is not guarded in this stub, so a caller can replace this manager,
        // unlike the library, which throws when a layout manager is set from outside.
        setLayoutManager(mLayoutManager);
        setClipToPadding(false);
        mSnapHelper.attachToRecyclerView(this);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(mDataObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mDataObserver);
        }
    }

    public void setOrientation(DSVOrientation orientation) {
        mLayoutManager.setOrientation(orientation == DSVOrientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        mScrollListeners.add(listener);
    }

    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        mItemListeners.add(listener);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        mTransformer = transformer;
    }

    public void setItemTransitionTimeMillis(int millis) {
        mTransitionTime = millis;
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    private boolean isHorizontal() {
        return mLayoutManager.getOrientation() == HORIZONTAL;
    }

    private int itemSize() {
        View child = getChildAt(0);
        if (child == null) {
            return isHorizontal() ? getWidth() : getHeight();
        }
        return isHorizontal() ? child.getWidth() : child.getHeight();
    }

    /** Distance of the child's center from this view's center, in item sizes. */
    private float offsetOf(View child) {
        float center = isHorizontal() ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
        float parentCenter = (isHorizontal() ? getWidth() : getHeight()) / 2f;
        return (center - parentCenter) / Math.max(1, itemSize());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View first = getChildAt(0);
        if (first != null) {
            // padding lets the first and the last item reach the center
            int pad = ((isHorizontal() ? getWidth() : getHeight()) - OrientationHelper.createOrientationHelper(
                    mLayoutManager, mLayoutManager.getOrientation()).getDecoratedMeasurement(first)) / 2;
            int current = isHorizontal() ? getPaddingLeft() : getPaddingTop();
            // Padding set along the scroll axis is overwritten here, unlike the library, whose own
            // layout manager puts the current item at the center without changing the padding.
            if (pad >= 0 && pad != current) {
                if (isHorizontal()) {
                    setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                } else {
                    setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
                }
                // the children were placed without it: place them again, the current item centred
                mLayoutManager.scrollToPositionWithOffset(mCurrent == NO_POSITION ? 0 : mCurrent, 0);
                super.onLayout(changed, l, t, r, b);
            }
        }
        int count = getAdapter() == null ? 0 : getAdapter().getItemCount();
        if (count == 0) {
            mCurrent = NO_POSITION;
        } else if (mCurrent == NO_POSITION || mCurrent >= count) {
            mCurrent = Math.min(Math.max(mLayoutManager.findFirstVisibleItemPosition(), 0), count - 1);
            mDataChanged = false;
            notifyItemChanged();
        } else if (mDataChanged) {
            // new data: the item at the current position is another one
            mDataChanged = false;
            notifyItemChanged();
        }
        applyTransformer();
    }

    private void applyTransformer() {
        if (mTransformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            mTransformer.transformItem(child, Math.max(-1f, Math.min(1f, offsetOf(child))));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
        ViewHolder current = findViewHolderForAdapterPosition(mCurrent);
        if (current == null || (dx == 0 && dy == 0)) {
            return;
        }
        float position = Math.max(-1f, Math.min(1f, -offsetOf(current.itemView)));
        int newPosition = position < 0 ? mCurrent + 1 : mCurrent - 1;
        ViewHolder newHolder = findViewHolderForAdapterPosition(newPosition);
        for (ScrollStateChangeListener listener : mScrollListeners) {
            listener.onScroll(position, mCurrent, newPosition, current, newHolder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) {
            ViewHolder holder = findViewHolderForAdapterPosition(mCurrent);
            if (holder != null && mScrollStartPending) {
                mScrollStartPending = false;
                for (ScrollStateChangeListener listener : mScrollListeners) {
                    listener.onScrollStart(holder, mCurrent);
                }
            }
            return;
        }
        View snap = mSnapHelper.findSnapView(mLayoutManager);
        if (snap == null) {
            mScrollStartPending = true;
            return;
        }
        int[] distance = mSnapHelper.calculateDistanceToFinalSnap(mLayoutManager, snap);
        if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
            // the snap helper scrolls on to the center; the end is reported when it stops there
            return;
        }
        mScrollStartPending = true;
        ViewHolder holder = getChildViewHolder(snap);
        int position = holder.getAdapterPosition();
        if (position == NO_POSITION) {
            return;
        }
        for (ScrollStateChangeListener listener : mScrollListeners) {
            listener.onScrollEnd(holder, position);
        }
        if (position != mCurrent) {
            mCurrent = position;
            notifyItemChanged();
        }
    }

    @SuppressWarnings("unchecked")
    private void notifyItemChanged() {
        ViewHolder holder = findViewHolderForAdapterPosition(mCurrent);
        for (OnItemChangedListener listener : mItemListeners) {
            listener.onCurrentItemChanged(holder, mCurrent);
        }
    }
}

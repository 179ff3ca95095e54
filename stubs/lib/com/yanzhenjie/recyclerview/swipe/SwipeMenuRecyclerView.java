// Stands in for recyclerview-swipe (com.yanzhenjie.recyclerview.swipe), whose served build extends android.support classes:
// an androidx RecyclerView with header and footer views, load-more at the end and swipe menus on rows.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int RIGHT_DIRECTION = -1;
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;
    private static final int TYPE_END = 300000;

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreView {
        void onLoading();

        void onLoadFinish(boolean dataEmpty, boolean hasMore);

        /** More data waits; the view may call listener.onLoadMore() itself, e.g. on a click. */
        void onWaitToLoadMore(LoadMoreListener loadMoreListener);

        void onLoadError(int errorCode, String errorMessage);
    }

    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    private SwipeMenuCreator mMenuCreator;
    private SwipeMenuItemClickListener mMenuItemClickListener;
    private SwipeMenuLayout mOpenLayout;
    private WrapperAdapter mWrapper;
    private LoadMoreView mLoadMoreView;
    private LoadMoreListener mLoadMoreListener;
    private boolean mLoading;
    private boolean mDataEmpty;
    private boolean mHasMore;

    private final SwipeMenuLayout.Callback mMenuCallback = new SwipeMenuLayout.Callback() {
        @Override
        public void onMenuOpen(SwipeMenuLayout layout) {
            if (mOpenLayout != null && mOpenLayout != layout) {
                mOpenLayout.smoothClose();
            }
            mOpenLayout = layout;
        }

        @Override
        public void onMenuItemClick(SwipeMenuLayout layout, int menuPosition) {
            ViewHolder holder = findContainingViewHolder(layout);
            if (mMenuItemClickListener != null && holder != null) {
                mMenuItemClickListener.onItemClick(new SwipeMenuBridge(layout, RIGHT_DIRECTION,
                        menuPosition, holder.getAdapterPosition() - getHeaderItemCount()));
            }
        }
    };

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /** position is in the adapter that was set, headers not counted. */
    public void smoothOpenRightMenu(int position) {
        ViewHolder holder = findViewHolderForAdapterPosition(position + getHeaderItemCount());
        if (holder != null && holder.itemView instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) holder.itemView).smoothOpen();
        }
    }

    public void smoothCloseMenu() {
        if (mOpenLayout != null) {
            mOpenLayout.smoothClose();
            mOpenLayout = null;
        }
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
        if (mWrapper != null) {
            mWrapper.notifyItemInserted(mHeaders.size() - 1);
        }
    }

    public void addFooterView(View view) {
        mFooters.add(view);
        if (mWrapper != null) {
            mWrapper.notifyItemInserted(mWrapper.getItemCount() - 1);
        }
    }

    public void removeFooterView(View view) {
        int index = mFooters.indexOf(view);
        if (index >= 0) {
            int position = mWrapper == null ? -1 : mWrapper.getItemCount() - mFooters.size() + index;
            mFooters.remove(index);
            if (mWrapper != null) {
                mWrapper.notifyItemRemoved(position);
            }
        }
    }

    public int getHeaderItemCount() {
        return mHeaders.size();
    }

    public void setLoadMoreView(LoadMoreView view) {
        mLoadMoreView = view;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Ends a load; with hasMore the next scroll to the end loads again. */
    public void loadMoreFinish(boolean dataEmpty, boolean hasMore) {
        mLoading = false;
        mDataEmpty = dataEmpty;
        mHasMore = hasMore;
        if (mLoadMoreView != null) {
            mLoadMoreView.onLoadFinish(dataEmpty, hasMore);
            if (!dataEmpty && hasMore && mLoadMoreListener != null) {
                mLoadMoreView.onWaitToLoadMore(mLoadMoreListener);
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if ((dx == 0 && dy == 0) || mLoading || mDataEmpty || !mHasMore || mLoadMoreListener == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        // A StaggeredGridLayoutManager never triggers a load in this stub, unlike the library,
        // which also checks the last visible items of a staggered grid.
        if (!(lm instanceof LinearLayoutManager) || adapter == null) {
            return;
        }
        if (((LinearLayoutManager) lm).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            mLoading = true;
            if (mLoadMoreView != null) {
                mLoadMoreView.onLoading();
            }
            mLoadMoreListener.onLoadMore();
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (mWrapper != null) {
            mWrapper.release();
        }
        mWrapper = adapter == null ? null : new WrapperAdapter(adapter);
        mOpenLayout = null;
        super.setAdapter(mWrapper);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        fullSpanForFixedViews();
    }

    /** Headers and footers take a whole row of a grid. */
    private void fullSpanForFixedViews() {
        if (!(getLayoutManager() instanceof GridLayoutManager) || mWrapper == null) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        if (lookup instanceof FixedViewSpanLookup) {
            return;
        }
        grid.setSpanSizeLookup(new FixedViewSpanLookup() {
            @Override
            public int getSpanSize(int position) {
                return mWrapper != null && mWrapper.isFixed(mWrapper.getItemViewType(position))
                        ? grid.getSpanCount() : lookup.getSpanSize(position);
            }
        });
    }

    private abstract static class FixedViewSpanLookup extends GridLayoutManager.SpanSizeLookup {
    }

    private static void replaceItemView(ViewHolder holder, View view) {
        try {
            Field field = ViewHolder.class.getDeclaredField("itemView");
            field.setAccessible(true);
            field.set(holder, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                for (int i = 0; i < itemCount; i++) {
                    notifyItemMoved(fromPosition + mHeaders.size() + i, toPosition + mHeaders.size() + i);
                }
            }
        };

        WrapperAdapter(Adapter adapter) {
            mAdapter = adapter;
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        boolean isFixed(int viewType) {
            return viewType >= TYPE_HEADER && viewType < TYPE_END;
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + mAdapter.getItemCount() + mFooters.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaders.size()) {
                return TYPE_HEADER + position;
            }
            int inner = position - mHeaders.size();
            if (inner >= mAdapter.getItemCount()) {
                return TYPE_FOOTER + inner - mAdapter.getItemCount();
            }
            return mAdapter.getItemViewType(inner);
        }

        @Override
        public long getItemId(int position) {
            int inner = position - mHeaders.size();
            if (inner < 0 || inner >= mAdapter.getItemCount()) {
                return -1 - getItemViewType(position);
            }
            return mAdapter.getItemId(inner);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (isFixed(viewType)) {
                View view = viewType >= TYPE_FOOTER ? mFooters.get(viewType - TYPE_FOOTER) : mHeaders.get(viewType - TYPE_HEADER);
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return new ViewHolder(view) {
                };
            }
            ViewHolder holder = mAdapter.onCreateViewHolder(parent, viewType);
            if (mMenuCreator == null) {
                return holder;
            }
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            // The left menu is filled but never shown, and clicks always report RIGHT_DIRECTION,
            // unlike the library, which also builds the left menu and reports that menu's
            // direction on its clicks.
            mMenuCreator.onCreateMenu(left, right, viewType);
            if (right.getMenuItems().isEmpty()) {
                return holder;
            }
            // the row's own view goes into a sliding layout, which becomes the holder's view
            View content = holder.itemView;
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (content.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams margins = (MarginLayoutParams) content.getLayoutParams();
                lp.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
            }
            SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), content, right, mMenuCallback);
            layout.setLayoutParams(lp);
            replaceItemView(holder, layout);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, new ArrayList<>());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isFixed(holder.getItemViewType())) {
                return;
            }
            if (holder.itemView instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) holder.itemView).closeNow();
            }
            mAdapter.onBindViewHolder(holder, position - mHeaders.size(), payloads);
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            mAdapter.onAttachedToRecyclerView(recyclerView);
            fullSpanForFixedViews();
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (isFixed(holder.getItemViewType())) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                mAdapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!isFixed(holder.getItemViewType())) {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!isFixed(holder.getItemViewType())) {
                mAdapter.onViewRecycled(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            return isFixed(holder.getItemViewType()) || mAdapter.onFailedToRecycleView(holder);
        }
    }
}

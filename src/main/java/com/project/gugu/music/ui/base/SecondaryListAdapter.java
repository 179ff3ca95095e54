/*
 * Turns a list of group/sub trees into flat RecyclerView rows. Each adapter position is mapped
 * back to a group index and a sub index by walking the groups in order. The walk counts one row
 * per group, plus that group's subs when its flag in groupItemStatus is true. getItemCount,
 * getItemViewType and onBindViewHolder all depend on that same walk, so dataTrees and
 * groupItemStatus must have the same length, and notifyNewData restores that. A tap on a group row
 * flips its flag, tells the subclass the old state, then notifies an insert or removal of just
 * that group's sub rows.
 */
package com.project.gugu.music.ui.base;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-level list: each group row is followed by its sub rows while the group is expanded. The
 * subclass makes and binds the rows; this class flattens the tree, keeps one expand flag per group
 * and toggles a group when its row is tapped.
 */
public abstract class SecondaryListAdapter<GVH extends RecyclerView.ViewHolder, SVH extends RecyclerView.ViewHolder, G, S>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_SUB = 1;

    protected Context mContext;
    /**
     * One flag per entry of dataTrees, index for index; true means that group's subs are counted
     * as rows.
     */
    protected List<Boolean> groupItemStatus = new ArrayList<>();
    protected List<DataTree<G, S>> dataTrees = new ArrayList<>();

    public SecondaryListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * The expand flags are kept while the number of groups stays the same, since the same tree is
     * handed in again on every data change.
     */
    public void notifyNewData(List<DataTree<G, S>> data) {
        // A null list becomes an empty one, so every walk sees zero groups and getItemCount
        // returns 0.
        dataTrees = data == null ? new ArrayList<>() : data;
        // Only a change in group count resets the flags, and then every group starts collapsed;
        // e.g. going from 3 groups to 4 collapses all four.
        if (groupItemStatus.size() != dataTrees.size()) {
            groupItemStatus = new ArrayList<>();
            for (int i = 0; i < dataTrees.size(); i++) {
                groupItemStatus.add(false);
            }
        }
        // The whole data set is reported as changed because rows may have been added or removed
        // anywhere.
        notifyDataSetChanged();
    }

    public G getGroup(int groupPosition) {
        return dataTrees.get(groupPosition).getGroupItem();
    }

    public S getSub(int groupPosition, int subPosition) {
        return dataTrees.get(groupPosition).getSubItems().get(subPosition);
    }

    private int subCount(int groupPosition) {
        List<S> subs = dataTrees.get(groupPosition).getSubItems();
        // A null sub list counts as zero subs, so an expanded group with no subs adds only its own
        // row.
        return subs == null ? 0 : subs.size();
    }

    /**
     * {group, sub} of an adapter position; sub is -1 for a group row.
     */
    private int[] indexOf(int position) {
        // Example with group A expanded (2 subs) and group B: position 0 gives {0,-1}, 1 gives
        // {0,0}, 2 gives {0,1}, and 3 gives {1,-1} after both of A's subs are subtracted.
        int pos = position;
        for (int g = 0; g < dataTrees.size(); g++) {
            if (pos == 0) return new int[]{g, -1};
            pos--;
            if (groupItemStatus.get(g)) {
                int count = subCount(g);
                if (pos < count) return new int[]{g, pos};
                pos -= count;
            }
        }
        // A position past the last row ends up here.
        return new int[]{-1, -1};
    }

    /**
     * A group's own row position is the sum over earlier groups of one row plus their subs when
     * expanded; e.g. with group 0 expanded and holding 2 subs, group 1 starts at 3.
     */
    private int groupAdapterPosition(int groupPosition) {
        int pos = 0;
        for (int g = 0; g < groupPosition; g++) {
            pos += 1 + (groupItemStatus.get(g) ? subCount(g) : 0);
        }
        return pos;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < dataTrees.size(); g++) {
            // Uses the same counting as indexOf and groupAdapterPosition, so the three must change
            // together.
            count += 1 + (groupItemStatus.get(g) ? subCount(g) : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return indexOf(position)[1] == -1 ? TYPE_GROUP : TYPE_SUB;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? groupItemViewHolder(parent) : subItemViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] index = indexOf(position);
        if (index[1] == -1) {
            // These casts assume groupItemViewHolder returns a GVH and subItemViewHolder returns
            // an SVH.
            onGroupItemBindViewHolder((GVH) holder, index[0]);
            // The listener looks up the group from the holder's adapter position at tap time
            // instead of capturing index[0], because rows shift when other groups open or close
            // after this bind.
            holder.itemView.setOnClickListener(v -> {
                int g = indexOf(holder.getAdapterPosition())[0];
                if (g < 0) return;
                Boolean wasExpanded = groupItemStatus.get(g);
                // The flag is flipped before the notify calls so that getItemCount already gives
                // the new row count when RecyclerView asks for it.
                groupItemStatus.set(g, !wasExpanded);
                onGroupItemClick(wasExpanded, (GVH) holder, g);
                // Sub rows start right after the group row; e.g. a group at position 3 inserts or
                // removes subCount rows from position 4.
                int start = groupAdapterPosition(g) + 1;
                if (wasExpanded) {
                    notifyItemRangeRemoved(start, subCount(g));
                } else {
                    notifyItemRangeInserted(start, subCount(g));
                }
            });
        } else {
            onSubItemBindViewHolder((SVH) holder, index[0], index[1]);
            holder.itemView.setOnClickListener(v -> {
                // A tap that resolves to a group row or to no row (at[1] < 0) is ignored.
                int[] at = indexOf(holder.getAdapterPosition());
                if (at[1] >= 0) onSubItemClick((SVH) holder, at[0], at[1]);
            });
        }
    }

    public abstract RecyclerView.ViewHolder groupItemViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder subItemViewHolder(ViewGroup parent);

    public abstract void onGroupItemBindViewHolder(GVH holder, int groupItemIndex);

    public abstract void onSubItemBindViewHolder(SVH holder, int groupItemIndex, int subItemIndex);

    /**
     * @param isExpand the group's state before this tap
     */
    public abstract void onGroupItemClick(Boolean isExpand, GVH holder, int groupItemIndex);

    public abstract void onSubItemClick(SVH holder, int groupItemIndex, int subItemIndex);

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    /**
     * Holds one group value and its sub list, which may be null. The adapter reads the list on
     * every count and bind, so changes show only after a notify call.
     */
    public static class DataTree<K, V> {
        private K groupItem;
        private List<V> subItems;

        public DataTree(K groupItem, List<V> subItems) {
            this.groupItem = groupItem;
            this.subItems = subItems;
        }

        public K getGroupItem() {
            return groupItem;
        }

        public void setGroupItem(K groupItem) {
            this.groupItem = groupItem;
        }

        public List<V> getSubItems() {
            return subItems;
        }

        public void setSubItems(List<V> subItems) {
            this.subItems = subItems;
        }
    }
}

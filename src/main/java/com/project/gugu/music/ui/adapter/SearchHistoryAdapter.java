/*
 * Shows past search queries, each row with a delete button and a tap action. Delete passes the
 * query text to OnQueryItemListener.onDelete. Tapping the row starts SearchActivity with the query
 * in the "content" extra. setItems replaces the list as a whole.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.service.database.history.model.SearchHistoryEntry;
import com.project.gugu.music.ui.activity.SearchActivity;
import com.project.gugu.music.ui.base.ViewHolder;
import com.project.gugu.music.ui.interfaces.OnQueryItemListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<ViewHolder> {

    private List<SearchHistoryEntry> mItems;
    protected Context mContext;
    private OnQueryItemListener mListener;

    public SearchHistoryAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    public void setItems(List<SearchHistoryEntry> list){
        // A null list is ignored; an empty list clears the rows.
        if(list!=null){
            mItems.clear();
            mItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setOnQueryItemListener(OnQueryItemListener listener){
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.get(parent.getContext(),null,parent,R.layout.item_search_history_layout,-1);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SearchHistoryEntry entry = mItems.get(position);
        holder.setText(R.id.history_content,entry.getQuery());
        // The listener is called without a null check, so setOnQueryItemListener must be called
        // before any delete button can be tapped.
        holder.getView(R.id.img_delete).setOnClickListener(view -> mListener.onDelete(entry.getQuery()));
        // The listener is set again on every bind, so a recycled row opens the search for its
        // current query.
        holder.getConvertView().setOnClickListener(view -> {
            Intent intent = new Intent(mContext, SearchActivity.class);
            intent.putExtra("content", entry.getQuery());
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}

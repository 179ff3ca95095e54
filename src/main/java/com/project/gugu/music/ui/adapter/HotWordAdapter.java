/*
 * Lists search keywords; tapping one opens a search for that word through NavigationHelper. The
 * adapter keeps its own list, which setItems replaces as a whole.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.ui.base.ViewHolder;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

public class HotWordAdapter extends RecyclerView.Adapter<ViewHolder> {

    private List<String> mItems;
    protected Context mContext;

    public HotWordAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    public void setItems(List<String> list){
        // A null list is ignored; an empty list clears the rows.
        if(list!=null){
            mItems.clear();
            mItems.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.get(parent.getContext(),null,parent,R.layout.item_hot_word_layout,-1);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String text = mItems.get(position);
        holder.setText(R.id.text_hot_word,text);
        // The listener is set again on every bind, so a recycled row searches for its current
        // word.
        holder.getConvertView().setOnClickListener(view -> {
            NavigationHelper.openSearch(mContext, text);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}

/*
 * Feeds a ListView with one row per string from a list it shares with its caller. Rows are
 * inflated from a layout, and recycled rows are reused through a holder kept in each row's tag.
 * clear() empties that same list in place and redraws, so the caller's list empties too.
 */
package com.project.gugu.music.ui.customview.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.gugu.music.R;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {

    /**
     * Held by reference, so changes made elsewhere show only after notifyDataSetChanged.
     */
    private List<String> mDatas;

    private LayoutInflater mInflater;

    public SearchListAdapter(Context context, List<String> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = data;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public void clear() {
        // An empty list skips the redraw, since nothing would change.
        if (mDatas != null && mDatas.size() > 0) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgState = convertView.findViewById(R.id.img_state);
            viewHolder.textResult = convertView.findViewById(R.id.text_result);

            // With the holder in the tag, a recycled row skips findViewById on later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads the list at bind time, so the list must still hold position or get throws.
        String data = mDatas.get(position);
        viewHolder.textResult.setText(data);

        return convertView;
    }

    private class ViewHolder {
        ImageView imgState;
        TextView textResult;
    }
}

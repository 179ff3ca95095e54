/*
 * Supplies MagicIndicator's CommonNavigator with one scaling title view per title string and no
 * indicator. Taps are reported through OnTitleClickListener with the tapped index. setTitles can
 * replace the titles later and redraw the navigator.
 */
package com.project.gugu.music.ui.adapter;

import android.content.Context;
import android.util.TypedValue;

import com.project.gugu.music.R;
import com.project.gugu.music.ui.customview.ScaleTransitionPagerTitleView;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class FMNavigatorAdapter extends CommonNavigatorAdapter {
    private List<String> mTitles;
    private OnTitleClickListener mListener;
    public interface OnTitleClickListener{
        void onTitleClicked(int pos);
    }

    public FMNavigatorAdapter(List<String> titles,OnTitleClickListener listener){
        mTitles = titles;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero tabs, so no title views are requested.
        return mTitles==null?0:mTitles.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
        simplePagerTitleView.setText(mTitles.get(index));
        // The size is read as a pixel dimension and passed with COMPLEX_UNIT_PX, so it is not
        // scaled a second time.
        simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.x64));
        simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.tab_default_color));
        simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.colorAccent));
        // index is captured per view, so each tab reports its own position. With no listener set,
        // taps do nothing.
        simplePagerTitleView.setOnClickListener(view -> {
            if(mListener!=null){
                mListener.onTitleClicked(index);
            }
        });
        return simplePagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // No indicator view is supplied; only the title views mark the selection.
        return null;
    }

    public void setTitles(List<String> titles) {
        // A null list is ignored and the current titles stay.
        if(titles!=null) {
            this.mTitles = titles;
            notifyDataSetChanged();
        }
    }

    public void setListener(OnTitleClickListener listener) {
        mListener = listener;
    }

}

/*
 * Keeps a checked flag, and on every setChecked or toggle swaps the mark image between its
 * selected and plain icons. isChecked reads only the flag, never the image.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.project.gugu.music.R;

/**
 * A list row that a ListView in a choice mode checks: a title and a check mark that follows the
 * checked state.
 */
public class CheckableRelaytiveView extends RelativeLayout implements Checkable {

    private boolean mChecked;

    public CheckableRelaytiveView(Context context) {
        super(context);
    }

    public CheckableRelaytiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        // The row layout must contain tv_check_title.
        TextView textView = findViewById(R.id.tv_check_title);
        textView.setText(title);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        ImageView mark = findViewById(R.id.iv_check_mark);
        // The flag is stored even when the mark view is absent, so isChecked stays correct before
        // the children exist.
        if (mark != null) {
            mark.setImageResource(checked ? R.mipmap.ic_choose_playlist_sel : R.mipmap.ic_choose_playlist);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}

/*
 * A horizontal, vertically centered, clickable LinearLayout that builds its single TextView in
 * code, so it needs no row layout file. Its text comes from the android:text attribute on the XML
 * tag, read through the SideItemView styleable.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.project.gugu.music.R;

/**
 * One row of the Mine page's menu: a clickable line of text (android:text).
 */
public class SideItemView extends LinearLayout {
    private final TextView mTextView;

    public SideItemView(Context context) {
        this(context, null);
    }

    public SideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 16 dp converted to pixels, applied on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(ContextCompat.getColor(context, R.color.mine_text_primary));
        // Reads android:text declared on the custom tag. With null attrs, as from the one-argument
        // constructor, the text ends up empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SideItemView);
        mTextView.setText(a.getText(R.styleable.SideItemView_android_text));
        // The TypedArray must be recycled once read.
        a.recycle();
        // Width 0 with weight 1 lets the text take all the remaining width of the row.
        addView(mTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Exposes the text view so callers can change its text or style after inflation.
     */
    public TextView getTextView() {
        return mTextView;
    }
}

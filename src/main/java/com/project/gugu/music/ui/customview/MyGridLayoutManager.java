/*
 * A GridLayoutManager with only the context and span-count constructor and no behavior of its own.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}

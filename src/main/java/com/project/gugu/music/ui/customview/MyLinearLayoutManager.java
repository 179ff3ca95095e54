/*
 * A vertical LinearLayoutManager with only a context constructor and no behavior of its own.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}

package com.project.gugu.music.ui.base;

import android.os.Bundle;

import com.project.gugu.music.mvvm.ui.activity.BaseAdActivity;
import com.project.gugu.music.service.base.BasePresenter;
import com.project.gugu.music.service.base.BaseView;

/**
 * BaseAdActivity with an optional view/presenter pair: after the layout is set up, creatPresenter
 * and creatView are called once and then getData.
 */
public abstract class BaseActivity extends BaseAdActivity {

    protected abstract BaseView creatView();

    protected abstract BasePresenter creatPresenter();

    public abstract void getData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        creatPresenter();
        creatView();
        getData();
    }
}

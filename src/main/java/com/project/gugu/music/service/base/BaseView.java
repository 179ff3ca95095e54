package com.project.gugu.music.service.base;

/**
 * The view side of a screen built by ui.base.BaseActivity.creatView.
 */
public interface BaseView {
}

package com.project.gugu.music.service.base;

/**
 * The presenter side of a screen built by ui.base.BaseActivity.creatPresenter.
 */
public interface BasePresenter {
}

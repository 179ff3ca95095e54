package com.project.gugu.music.mvvm.data.model;

/**
 * Lists four states a layout can be in: loading, success, error and empty.
 */
public enum LayoutStatus {
    STATUS_LOADING,
    STATUS_SUCCESS,
    STATUS_ERROR,
    STATUS_EMPTY
}

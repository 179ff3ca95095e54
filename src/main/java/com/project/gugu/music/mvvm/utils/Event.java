package com.project.gugu.music.mvvm.utils;

/**
 * Wraps a value handed out through LiveData so that it is consumed once.
 */
public class Event<T> {
    private final T mContent;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        mContent = content;
    }

    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return mContent;
    }
}

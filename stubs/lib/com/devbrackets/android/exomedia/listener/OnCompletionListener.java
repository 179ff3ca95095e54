// Stand-in for ExoMedia 4's OnCompletionListener: told when the stand-in VideoView reaches the end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}

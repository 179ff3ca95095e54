// Stand-in for ExoMedia 4's OnPreparedListener: told when the stand-in VideoView has its media ready.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}

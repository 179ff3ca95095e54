// Stand-in for ExoMedia 4's OnErrorListener: told when the stand-in VideoView cannot open its media.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}

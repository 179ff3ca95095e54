package com.project.gugu.music.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the Home or recent-apps key is
 * pressed, and passes its "reason" on.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    public interface HomeWatcherListener {
        void onHomeKeyEventListener(String reason);
    }

    private HomeWatcherListener mListener;

    public void setHomeWatcherListener(HomeWatcherListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra("reason");
            if (reason != null && mListener != null) {
                mListener.onHomeKeyEventListener(reason);
            }
        }
    }
}

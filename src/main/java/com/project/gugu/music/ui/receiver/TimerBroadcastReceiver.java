package com.project.gugu.music.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the sleep timer's "action.timer" broadcasts from MyApplication.startTimer: "remain"
 * (ms left) every second, then "state" = TIMER_FINISHED. Register it at runtime.
 */
public class TimerBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_TIMER = "action.timer";
    public static final int TIMER_FINISHED = 1;

    public interface TimerListener {
        void onTimerTick(long remain);

        void onTimerFinished();
    }

    private final TimerListener mListener;

    public TimerBroadcastReceiver(TimerListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("state", 0) == TIMER_FINISHED) {
            mListener.onTimerFinished();
        } else {
            mListener.onTimerTick(intent.getLongExtra("remain", 0));
        }
    }
}

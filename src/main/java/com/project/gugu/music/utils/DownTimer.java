/*
 * Wraps an Android CountDownTimer whose total, interval and listener must be set beforehand. start
 * reads them each time, so a setter called later only affects the next start.
 */
package com.project.gugu.music.utils;

import android.os.CountDownTimer;

/**
 * A count-down that reports the remaining time every interval and then finishes.
 */
public class DownTimer {

    public interface TimeListener {
        void onFinish();

        void onInterval(long remain);
    }

    private long totalTime;
    private long intervalTime = 1000;
    private TimeListener listener;
    private CountDownTimer countDownTimer;

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setTimerListener(TimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Cancelling first means a repeated start restarts the count instead of running two timers
        // side by side.
        cancel();
        countDownTimer = new CountDownTimer(totalTime, intervalTime) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener is read on each tick, so it may be set or cleared while the timer
                // counts; the remaining time is in milliseconds.
                if (listener != null) {
                    listener.onInterval(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        countDownTimer.start();
    }

    public void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}

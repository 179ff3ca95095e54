/*
 * A dialog that lists Off plus five fixed durations, restarts the app-wide sleep timer with the
 * chosen one, and shows a countdown while it is visible. A TimerBroadcastReceiver is registered in
 * onStart and unregistered in onStop, so its ticks update the remaining-time text only while the
 * dialog is on screen. onTimerTick and onTimerFinished are the receiver's callbacks into this
 * dialog.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.ui.receiver.TimerBroadcastReceiver;

import java.util.Locale;

/**
 * Chooses after how many minutes playback stops (MyApplication.startTimer), or turns the timer
 * off. While open, it shows the time left from the timer's broadcasts.
 */
public class SleepTimerDialog extends Dialog implements TimerBroadcastReceiver.TimerListener {
    /**
     * List row i+1 maps to MINUTES[i] and row 0 is Off, so adding or reordering entries here
     * changes both the labels and the timer lengths.
     */
    static final int[] MINUTES = {15, 30, 45, 60, 90};

    private final TimerBroadcastReceiver mReceiver = new TimerBroadcastReceiver(this);
    private TextView tvRemain;

    public SleepTimerDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sleep_timer);
        tvRemain = findViewById(R.id.tv_timer_remain);

        // One slot more than MINUTES, for the Off row at position 0.
        String[] items = new String[MINUTES.length + 1];
        items[0] = getContext().getString(R.string.timer_off);
        for (int i = 0; i < MINUTES.length; i++) {
            items[i + 1] = getContext().getString(R.string.timer_minutes, MINUTES[i]);
        }
        ListView listView = findViewById(R.id.lv_timer);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            MyApplication app = MyApplication.getInstance();
            // stopTimer needs a running timer
            if (app.isSleepTimerEnabled()) {
                app.stopTimer();
            }
            // Any running timer was already stopped above, so Off (position 0) just leaves it
            // stopped. For position 2, 30 * 60 * 1000L = 1,800,000 ms; the L keeps the product in
            // long arithmetic.
            if (position > 0) {
                app.startTimer(MINUTES[position - 1] * 60 * 1000L);
            }
            dismiss();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hidden until the first tick arrives, so a value left over from an earlier showing is not
        // displayed.
        tvRemain.setVisibility(View.GONE);
        getContext().registerReceiver(mReceiver, new IntentFilter(TimerBroadcastReceiver.ACTION_TIMER));
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onTimerTick(long remain) {
        // Example: remain = 125,000 ms gives 125 s, shown as 2:05. Integer division drops any
        // leftover milliseconds.
        long seconds = remain / 1000;
        tvRemain.setText(getContext().getString(R.string.timer_remain,
                String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)));
        tvRemain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimerFinished() {
        tvRemain.setVisibility(View.GONE);
    }
}

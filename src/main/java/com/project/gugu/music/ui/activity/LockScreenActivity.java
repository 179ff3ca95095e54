package com.project.gugu.music.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.project.gugu.music.service.eventbus.events.EventBusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds the task while the player window is in power-saving lock mode; ends when it is unlocked
 * (event 10).
 */
public class LockScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event) {
        if (event.getEventType() == 10) {
            finish();
        }
    }
}

package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.project.gugu.music.R;

/**
 * Offers a rewarded video. from 0 (main menu): ads off for 6 hours; from 1 (Mine): 5 more
 * downloads today. "Watch" hands from on to the listener as the reward type.
 */
public class NoAdDialog extends Dialog {

    public interface OnWatchListener {
        void onWatch(int type);
    }

    private final int from;
    private final OnWatchListener listener;

    public NoAdDialog(@NonNull Context context, int from, OnWatchListener listener) {
        super(context);
        this.from = from;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_ad);
        TextView message = findViewById(R.id.tv_no_ad_message);
        message.setText(from == 0 ? R.string.no_ad_msg_hours : R.string.no_ad_msg_downloads);
        findViewById(R.id.btn_no_ad_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_no_ad_watch).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onWatch(from);
            }
        });
    }
}

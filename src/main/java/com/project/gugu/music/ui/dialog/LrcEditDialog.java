/*
 * Shows a track's title and artist above an editable copy of its lyrics. The constructor only
 * stores the values; onCreate, which runs when the dialog is first shown, fills the views and
 * wires the two buttons. Save reads the edited text, stores it through LyricUtil under the video
 * id, passes the title and the new text to the confirm listener if one is set, and then dismisses.
 * Cancel only dismisses.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.project.gugu.music.R;
import com.project.gugu.music.utils.LyricUtil;

/**
 * Edits a track's lyrics; saving writes them to the track's local lyrics file and hands them to
 * the listener.
 */
public class LrcEditDialog extends Dialog {

    /**
     * Receives the title given to the constructor and the lyrics exactly as typed, without
     * trimming.
     */
    public interface OnConfirmListener {
        void onConfirm(String title, String lrc);
    }

    private final String mTitle;
    private final String mArtist;
    private final String mLyrics;
    private final String mVideoId;
    private OnConfirmListener mListener;

    public LrcEditDialog(Context context, String title, String artist, String lyrics, String videoId) {
        super(context, R.style.CustomDialog);
        mTitle = title;
        mArtist = artist;
        mLyrics = lyrics;
        mVideoId = videoId;
    }

    /**
     * The listener is read only when Save is tapped, so it can be set before or after show; null
     * means no callback.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lrc_edit);
        Window window = getWindow();
        if (window != null) {
            // Overlay window types let the dialog appear from a context that has no activity
            // window. Android O replaced TYPE_SYSTEM_ALERT with TYPE_APPLICATION_OVERLAY for this,
            // which is why the SDK check picks one or the other.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        ((TextView) findViewById(R.id.tv_lrc_edit_title)).setText(mTitle);
        ((TextView) findViewById(R.id.tv_lrc_edit_artist)).setText(mArtist);
        EditText editText = findViewById(R.id.et_lrc);
        editText.setText(mLyrics);
        findViewById(R.id.btn_lrc_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_lrc_save).setOnClickListener(v -> {
            String lrc = editText.getText().toString();
            LyricUtil.saveLyric(lrc, mVideoId, true);
            if (mListener != null) {
                mListener.onConfirm(mTitle, lrc);
            }
            dismiss();
        });
    }
}

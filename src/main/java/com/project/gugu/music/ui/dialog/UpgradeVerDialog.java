/*
 * Shows an update notice with a version line and release text, and reports the user's choice
 * through OnButtonClickListener. The constructors only store the values; onCreate builds the view,
 * binds the fields through ButterKnife and fills them in. Each of the three buttons dismisses the
 * dialog, and two of them call the listener first. With forceUpdate the close icon is hidden and
 * the back key no longer cancels, so the user can only leave through one of the two listener
 * buttons.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.project.gugu.music.R;

/**
 * 有更新提示的弹窗
 */
public class UpgradeVerDialog extends Dialog {

    /**
     * Callbacks for the two action buttons; the close icon reports to neither of them.
     */
    public interface OnButtonClickListener {
        void onConfirm();
        void onGooglePlay();
    }

    @BindView(R.id.update_version)
    TextView tvVersion;
    @BindView(R.id.update_content)
    TextView tvContent;
    @BindView(R.id.google_play)
    TextView tvGooglePlay;
    @BindView(R.id.btn_cancel)
    ImageView ivClose;

    private OnButtonClickListener mListener;

    private String version;
    private String content;
    private boolean forceUpdate;

    /**
     * Same as the full constructor with forceUpdate false, so the close icon shows and the dialog
     * can be cancelled.
     */
    public UpgradeVerDialog(Context context, String version, String content, OnButtonClickListener listener) {
        this(context, version, content, false, listener);
    }

    public UpgradeVerDialog(Context context, String version, String content, boolean forceUpdate, OnButtonClickListener listener) {
        super(context);
        this.mListener = listener;
        this.version = version;
        this.content = content;
        this.forceUpdate = forceUpdate;
    }

    @OnClick({R.id.update_now, R.id.btn_cancel, R.id.google_play})
    public void onClick(View view) {
        // mListener is called directly for the update and store buttons, so callers must pass a
        // non-null listener.
        switch (view.getId()) {
            case R.id.update_now:
                mListener.onConfirm();
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                cancel();
                break;
            case R.id.google_play:
                mListener.onGooglePlay();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_common_notify);
        // Binding must follow setContentView, because the binding looks the views up in the
        // window's decor view.
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        // For example, version "2.1" shows as "Ver: 2.1".
        tvVersion.setText(String.format("Ver: %s", version));
        tvContent.setText(content);
        tvGooglePlay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // setFlags above replaces the whole flag set with underline only, so anti-aliasing is
        // switched back on here.
        tvGooglePlay.getPaint().setAntiAlias(true);

        ivClose.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
        // Together with setCanceledOnTouchOutside(false) above, this leaves neither the back key
        // nor an outside touch able to close a forced dialog.
        if (forceUpdate) {
            setCancelable(false);
        }
    }
}

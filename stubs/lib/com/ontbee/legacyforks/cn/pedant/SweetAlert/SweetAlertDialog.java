// Stands in for the SweetAlert legacy fork (com.ontbee.legacyforks): a plain dialog with a type mark, title, text and buttons.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int mType;
    private String mTitleText;
    private String mContentText;
    private String mConfirmText = "OK";
    private String mCancelText = "Cancel";
    private boolean mShowCancel;
    private OnSweetClickListener mConfirmListener;
    private TextView mTitleView;
    private TextView mContentView;
    private Button mConfirmButton;
    private Button mCancelButton;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        mType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        if (mType == PROGRESS_TYPE) {
            root.addView(new ProgressBar(context));
        } else {
            TextView mark = new TextView(context);
            mark.setTextSize(36);
            mark.setText(mType == SUCCESS_TYPE ? "\u2713" : mType == ERROR_TYPE ? "\u2715" : "!");
            mark.setTextColor(mType == SUCCESS_TYPE ? 0xFF4CAF50 : mType == ERROR_TYPE ? 0xFFF44336 : 0xFFFF9800);
            root.addView(mark);
        }
        mTitleView = new TextView(context);
        mTitleView.setTextSize(20);
        mTitleView.setTextColor(Color.DKGRAY);
        mTitleView.setGravity(Gravity.CENTER);
        root.addView(mTitleView);
        mContentView = new TextView(context);
        mContentView.setTextColor(Color.GRAY);
        mContentView.setGravity(Gravity.CENTER);
        root.addView(mContentView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        mCancelButton = new Button(context);
        // Cancel closes at once and has no click callback of its own, whereas the library animates
        // out and offers setCancelClickListener.
        mCancelButton.setOnClickListener(v -> cancel());
        buttons.addView(mCancelButton);
        mConfirmButton = new Button(context);
        mConfirmButton.setOnClickListener(v -> {
            if (mConfirmListener != null) {
                mConfirmListener.onClick(this);
            } else {
                dismiss();
            }
        });
        buttons.addView(mConfirmButton);
        root.addView(buttons);
        setContentView(root);
        update();
    }

    private void update() {
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(mTitleText);
        mTitleView.setVisibility(mTitleText == null ? View.GONE : View.VISIBLE);
        mContentView.setText(mContentText);
        mContentView.setVisibility(mContentText == null ? View.GONE : View.VISIBLE);
        mConfirmButton.setText(mConfirmText);
        mConfirmButton.setVisibility(mType == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        mCancelButton.setText(mCancelText);
        mCancelButton.setVisibility(mShowCancel && mType != PROGRESS_TYPE ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        update();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        update();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        update();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        update();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mShowCancel = show;
        update();
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        // Closes at once, unlike the library, which plays its exit animation before dismissing.
        dismiss();
    }
}

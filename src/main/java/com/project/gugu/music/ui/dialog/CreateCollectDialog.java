/*
 * Lets the user name a new playlist and create it, with the given songs and type, through a
 * creation view model. Only newInstance builds it, setting the songs, the type and overlay mode;
 * onCreate binds the name field and sizes the window. show() registers forever-observers for
 * toasts and the dismiss event, and onStop() removes them. The dismiss event closes the dialog
 * once creation reports back.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistCreationDialogViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.ToastUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class CreateCollectDialog extends Dialog {
    
    private List<MusicEntity> streamEntities;
    /**
     * The constructor sets false, but newInstance always sets true, so every instance opens as an
     * overlay.
     */
    private boolean isFromWindow = false;
    /**
     * Passed unchanged to createPlaylist; CollectDialog supplies its own type.
     */
    private String type = "0";
    private Context mContext;

    private PlaylistCreationDialogViewModel mViewModel;
    private Observer<Event<?>> toastMsgObserver;
    private Observer<Event<Object>> dismissObserver;

    @BindView(R.id.edit_collect_name)
    MaterialEditText editCollectName;

    private CreateCollectDialog(Context context) {
        super(context, R.style.CustomDialog);
        // Uses the application context, so getString calls and the view model do not hold the
        // caller.
        mContext = context.getApplicationContext();
        isFromWindow = false;
        mViewModel = new PlaylistCreationDialogViewModel(MyApplication.getInstance(),
                Injection.provideMyMusicRepository(mContext.getApplicationContext()));
    }

    public static CreateCollectDialog newInstance(Context context, List<MusicEntity> streamEntities, String type) {
        CreateCollectDialog playlistCreationDialog = new CreateCollectDialog(context);
        playlistCreationDialog.setInfo(streamEntities);
        playlistCreationDialog.isFromWindow = true;
        playlistCreationDialog.type = type;
        return playlistCreationDialog;
    }

    @OnClick({R.id.text_cancel, R.id.text_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_cancel:
                dismiss();
                break;
            case R.id.text_confirm:
                if (editCollectName.getText() == null) {
                    editCollectName.setError(mContext.getString(R.string.not_empty));
                } else {
                    // Length is counted after trimming, but the untrimmed text is passed on. For
                    // example, "  Rock  " counts 4 and passes, with the spaces kept in the name.
                    // Over 30 shows excess_length, and 0 shows not_empty.
                    int length = editCollectName.getText().toString().trim().length();
                    if (length > 30) {
                        editCollectName.setError(mContext.getString(R.string.excess_length));
                    } else if (length == 0) {
                        editCollectName.setError(mContext.getString(R.string.not_empty));
                    } else {
                        // The dialog stays open here and closes only when the view model posts a
                        // dismiss event.
                        mViewModel.createPlaylist(editCollectName.getText().toString(), type, getStreams());
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_collect_layout);
        ButterKnife.bind(this);
        init();
    }

    public void init() {
        Window window = getWindow();
        if (window != null) {
            if (isFromWindow) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }

            // Clearing these flags lets the overlay window take focus and input-method input, so
            // the name field can receive typing.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // The keyboard starts hidden, and the window resizes when it opens.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            Display display = window.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = (int) (point.x * 0.8f);
            // Height follows the content; width is 80% of the display, e.g. 864 on a 1080-wide
            // screen.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Shifts the centered window vertically by a tenth of the container height.
            params.verticalMargin = -0.1f;

            setCanceledOnTouchOutside(true);
        }
    }

    //错误提示
    public void setError(String error) {
        // The field is null until onCreate binds it, so earlier calls are ignored.
        if (editCollectName != null) {
            editCollectName.setError(error);
        }
    }

    @Override
    public void show() {
        super.show();
        toastMsgObserver = event -> {
            Object contentIfNotHandled = event.getContentIfNotHandled();
            if (contentIfNotHandled instanceof Integer) {
                // Resource ids resolve through the application context; literal text is shown as
                // is.
                ToastUtils.show(getContext(), mContext.getString((Integer) contentIfNotHandled));
            } else if (contentIfNotHandled instanceof String) {
                ToastUtils.show(getContext(), (String) contentIfNotHandled);
            }
        };

        dismissObserver = event -> {
            Object contentIfNotHandled = event.getContentIfNotHandled();
            // Null content means the event was already handled.
            if (contentIfNotHandled != null) {
                cancel();
            }
        };

        mViewModel.getToastMessage().observeForever(toastMsgObserver);
        mViewModel.getDismissEvent().observeForever(dismissObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Nulling each observer after removal makes a repeated stop do nothing.
        if (toastMsgObserver != null) {
            mViewModel.getToastMessage().removeObserver(toastMsgObserver);
            toastMsgObserver = null;
        }
        if (dismissObserver != null) {
            mViewModel.getDismissEvent().removeObserver(dismissObserver);
            dismissObserver = null;
        }
    }

    public void setInfo(List<MusicEntity> streamEntities) {
        this.streamEntities = streamEntities;
    }

    protected List<MusicEntity> getStreams() {
        return streamEntities;
    }
}

/*
 * A centered dialog that, once created, builds a YouTube Data API client from the last signed-in
 * account's ID token. It fetches the user's playlists page by page on an IO thread and fills a
 * multiple-choice ListView of checkable rows on the main thread. Confirm collects the playlists at
 * the checked positions and passes them, with the same client, to the listener. Both confirm and
 * cancel dismiss the dialog, and onStop disposes any fetch still running.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.project.gugu.music.R;
import com.project.gugu.music.ui.customview.CheckableRelaytiveView;
import com.project.gugu.music.utils.ToastUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the signed-in user's YouTube playlists (YouTube Data API, at gugu.youtube.url when set) for
 * multiple choice; confirm hands the checked ones and the client to the listener. The caller shows
 * it only while someone is signed in.
 */
public class ImprotPlaylistDialog extends Dialog {

    @BindView(R.id.title)
    TextView tvTitle;
    @BindView(R.id.list_view)
    ListView listView;
    /**
     * Backs the adapter; its indexes are the ListView positions whose checked state is read on
     * confirm.
     */
    private final List<Playlist> mPlaylists = new ArrayList<>();
    private OnImportDialogeListener mListener;
    /**
     * Kept so the listener receives the same authorized client that loaded the playlists.
     */
    private YouTube mYouTube;
    private Disposable mDisposable;

    public ImprotPlaylistDialog(Context context) {
        super(context);
    }

    public void setOnImportListener(OnImportDialogeListener listener) {
        this.mListener = listener;
    }

    @OnClick({R.id.btn_set, R.id.btn_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_set:
                List<Playlist> checked = new ArrayList<>();
                // Positions map straight to mPlaylists indexes because the adapter shows one row
                // per playlist, in order.
                SparseBooleanArray positions = listView.getCheckedItemPositions();
                for (int i = 0; i < mPlaylists.size(); i++) {
                    // getCheckedItemPositions can return null, for example when no choice mode is
                    // set; then nothing counts as checked.
                    if (positions != null && positions.get(i)) {
                        checked.add(mPlaylists.get(i));
                    }
                }
                // An empty selection or a missing listener skips the callback, but the dialog
                // still closes.
                if (!checked.isEmpty() && mListener != null) {
                    mListener.onConfirm(checked, mYouTube);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose);
        // Binds the @BindView fields and the @OnClick handler; init relies on these fields being
        // set.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        tvTitle.setText(getContext().getText(R.string.side_import));
        Window window = getWindow();
        Display display = window.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // 90% of screen width and 50% of height; e.g. a 1080x1920 screen gives 972x960.
        lp.width = (int) (point.x * 0.9f);
        lp.height = (int) (point.y * 0.5f);
        // Lets the row itself take clicks, so the ListView toggles the checked state and calls
        // setChecked on the Checkable row.
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new PlaylistAdapter());
        loadPlaylists();
    }

    private void loadPlaylists() {
        // The token is read once here, and the request initializer adds it as a Bearer
        // Authorization header to every request the client sends.
        String token = GoogleSignIn.getLastSignedInAccount(getContext()).getIdToken();
        mYouTube = new YouTube.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(),
                request -> request.getHeaders().setAuthorization("Bearer " + token))
                .setRootUrl(System.getProperty("gugu.youtube.url", YouTube.DEFAULT_ROOT_URL))
                .setApplicationName(getContext().getPackageName())
                .build();
        // A local reference for the background lambda, which keeps using this client even if
        // mYouTube is later reassigned.
        YouTube youtube = mYouTube;
        mDisposable = Single.fromCallable(() -> {
            List<Playlist> result = new ArrayList<>();
            String pageToken = null;
            do {
                // Each request asks for up to 50 playlists. The loop repeats with the returned
                // page token until none comes back, so e.g. 120 playlists take three calls.
                PlaylistListResponse response = youtube.playlists()
                        .list(Arrays.asList("snippet", "contentDetails"))
                        .setMine(true)
                        .setMaxResults(50L)
                        .setPageToken(pageToken)
                        .execute();
                // A page without an items list adds nothing, but its next-page token is still
                // followed.
                if (response.getItems() != null) result.addAll(response.getItems());
                pageToken = response.getNextPageToken();
            } while (pageToken != null);
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playlists -> {
                    // The list is replaced rather than appended to, so a reload does not duplicate
                    // rows.
                    mPlaylists.clear();
                    mPlaylists.addAll(playlists);
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    // The empty notice shows only after a successful fetch; a failure shows the
                    // exception message in a toast instead.
                    if (playlists.isEmpty()) {
                        ToastUtils.show(getContext(), getContext().getString(R.string.my_music_no_youtube_playlist));
                    }
                }, throwable -> ToastUtils.show(getContext(), throwable.getMessage()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mDisposable != null) {
            // Disposing stops a fetch that is still running, so neither subscriber callback
            // reaches the views after the dialog stops.
            mDisposable.dispose();
        }
    }

    private class PlaylistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPlaylists.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlaylists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused. The inflated layout's root must be a
            // CheckableRelaytiveView for the cast below to succeed.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_improt_playlist_layout, parent, false);
            }
            ((CheckableRelaytiveView) convertView).setTitle(mPlaylists.get(position).getSnippet().getTitle());
            return convertView;
        }
    }

    /**
     * onConfirm always receives at least one checked playlist, together with the client that
     * listed them.
     */
    public interface OnImportDialogeListener {
        void onConfirm(List<Playlist> playlists, YouTube youtube);
    }
}

/*
 * Shows a dialog listing playlists, so that one or more songs can be appended to a chosen one or
 * passed to a creation dialog for a new playlist. The type string picks the source: "5", set when
 * a song has a file path, loads local playlists, and any other value loads online ones. show()
 * registers forever-observers on the view model for the playlist list, toast messages and a
 * dismiss event, and onStop() removes them, so each show must be paired with a stop. A row click
 * appends the songs through the view model, whose dismiss event then closes the dialog.
 */
package com.project.gugu.music.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.mvvm.ui.adapter.LocalItemListAdapter;
import com.project.gugu.music.mvvm.utils.Event;
import com.project.gugu.music.mvvm.utils.Injection;
import com.project.gugu.music.mvvm.viewmodel.dialog.PlaylistAppendViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.ui.adapter.DialogCollectListAdapter;
import com.project.gugu.music.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CollectDialog extends Dialog implements LocalItemListAdapter.OnItemClickListener<PlaylistEntity> {

    /**
     * "5" selects local playlists in show() and onStop(); any other value selects online ones.
     */
    private String mType = "0";  // 默认是网络的
    /**
     * Always true here, so init() makes the window an overlay that can show outside an activity,
     * which needs the overlay permission.
     */
    private boolean isFromWindow = true;
    /**
     * Set on each row click and read when the dismiss event arrives.
     */
    private boolean mToFavorites;
    private Context mContext;
    private DialogCollectListAdapter mAdapter;
    private List<MusicEntity> streamEntities;
    private Observer<List<PlaylistEntity>> observerItems;
    private Observer<Event<?>> toastMsgObserver;
    private Observer<Event<Object>> dismissObserver;
    private PlaylistAppendViewModel mViewModel;

    @BindView(R.id.collect_recycler)
    RecyclerView mRecyclerView;

    /**
     * A null entity leaves the song list unset and the type at "0"; otherwise a file path gives
     * "5" and its absence gives "0".
     */
    public static CollectDialog fromStream(Context context, MusicEntity streamEntity) {
        CollectDialog collectDialog = new CollectDialog(context);
        if (streamEntity != null) {
            String type;
            if (streamEntity.getFilePath() != null) {
                type = "5";
            } else {
                type = "0";
            }
            List<MusicEntity> streamEntityList = new ArrayList<>();
            streamEntityList.add(streamEntity);
            collectDialog.setInfo(streamEntityList);
            collectDialog.setType(type);
        }
        return collectDialog;
    }

    public CollectDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        // Created once per dialog, so repeated show calls share one view model and its LiveData.
        mViewModel = new PlaylistAppendViewModel(MyApplication.getInstance(), Injection.provideMyMusicRepository(
                mContext.getApplicationContext()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_collect_layout);
        // Binding must follow setContentView so mRecyclerView can be found before init() uses it.
        ButterKnife.bind(this);
        init();
    }

    public void setType(String type) {
        mType = type;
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
            Display display = window.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            // Example: on a 1080x1920 display the dialog is 864 wide and 960 tall.
            params.width = (int) (width * 0.8f);
            params.height = (int) (height * 0.5f);

            setCanceledOnTouchOutside(true);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new DialogCollectListAdapter(getContext());
        // Row clicks reach onItemClick; show() sets this again because onStop() clears it.
        mAdapter.setSelectedListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @OnClick({R.id.add_collect})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_collect:
                // Cancelling first runs onStop and removes this dialog's observers before the
                // creation dialog opens with the same songs and type.
                cancel();
                CreateCollectDialog.newInstance(mContext, getStreams(), mType).show();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        if (mAdapter != null) {
            mAdapter.setSelectedListener(this);
        }
        // Each new playlist list replaces all of the adapter's rows.
        observerItems = playlists -> {
            if (mAdapter != null) {
                mAdapter.clearItemList();
                mAdapter.addItems(playlists);
            }
        };

        toastMsgObserver = event -> {
            Object contentIfNotHandled = event.getContentIfNotHandled();
            // The message may be a string resource id or literal text; other content, or an
            // already handled event, is ignored.
            if (contentIfNotHandled instanceof Integer) {
                ToastUtils.show(mContext.getApplicationContext(), mContext.getString((Integer) contentIfNotHandled));
            } else if (contentIfNotHandled instanceof String) {
                ToastUtils.show(mContext.getApplicationContext(), (String) contentIfNotHandled);
            }
        };

        dismissObserver = event -> {
            Object contentIfNotHandled = event.getContentIfNotHandled();
            // Null content means the event was already handled, so nothing happens.
            if (contentIfNotHandled != null) {
                if (mToFavorites) {
                    EventBus.getDefault().post(new EventBusEvent(9));
                }
                cancel();
            }
        };
        // onStop() repeats this test, so mType must not change while the dialog is showing, or the
        // items observer stays registered on the other source.
        if (mType.equals("5")) {
            mViewModel.getLocalPlaylists().observeForever(observerItems);
        } else {
            mViewModel.getOnlinePlaylists().observeForever(observerItems);
        }

        mViewModel.getToastMessage().observeForever(toastMsgObserver);
        mViewModel.getDismissEvent().observeForever(dismissObserver);
    }

    @Override
    public void onStop() {
        Log.d("", "onStop: ");
        super.onStop();
        // Clearing the listener stops row clicks from reaching this dialog after it stops.
        if (mAdapter != null) {
            mAdapter.setSelectedListener(null);
        }

        if (observerItems != null) {
            if (mType.equals("5")) {
                mViewModel.getLocalPlaylists().removeObserver(observerItems);
            } else {
                mViewModel.getOnlinePlaylists().removeObserver(observerItems);
            }
            // Nulling each observer makes a second onStop() do nothing.
            observerItems = null;
        }

        if (toastMsgObserver != null) {
            mViewModel.getToastMessage().removeObserver(toastMsgObserver);
            toastMsgObserver = null;
        }

        if (dismissObserver != null) {
            mViewModel.getDismissEvent().removeObserver(dismissObserver);
            dismissObserver = null;
        }
    }

    public void destroy() {
        cancel();
    }

    /**
     * Stores the caller's list as given; getStreams() passes it on to the append and create calls.
     */
    public void setInfo(List<MusicEntity> streamEntities) {
        this.streamEntities = streamEntities;
    }

    /**
     * Same type rule as fromStream, but the entity must be non-null here.
     */
    public void setInfo(MusicEntity streamEntity) {
        String type;
        if (streamEntity.getFilePath() != null) {
            type = "5";
        } else {
            type = "0";
        }
        List<MusicEntity> streamEntityList = new ArrayList<>();
        streamEntityList.add(streamEntity);
        setInfo(streamEntityList);
        setType(type);
    }

    protected List<MusicEntity> getStreams() {
        return streamEntities;
    }

    @Override
    public void onItemClick(PlaylistEntity playlistEntity, int position) {
        if (mViewModel != null) {
            // Appends whatever list setInfo stored; the dialog stays open until the dismiss event.
            mViewModel.appendToPlaylist(playlistEntity, getStreams());
            // Only the playlist with this exact title also posts EventBusEvent(9), once the append
            // has finished (dismissObserver), so the player reads the new state.
            mToFavorites = playlistEntity.getTitle().equals(MyMusicRepository.FAVORITE_PLAYLIST);
        }
    }
}

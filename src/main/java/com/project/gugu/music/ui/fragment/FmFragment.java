/*
 * Shows FM playlists as tabs above a horizontal carousel of tracks, and controls playback through
 * the floating window player. After onViewCreated binds the views and builds the view model,
 * onLazyLoad registers observers and then starts the load. When the playlists arrive they fill the
 * tabs and select tab 0, which loads that tab's items into the carousel. A play event from the
 * view model reaches playVideo, which checks the overlay permission and then hands the queue to
 * the player. A sticky event decides whether this fragment listens to the player; its callbacks
 * update the play icon and seek bar only while isRunning() holds, sharing lastState, videoState,
 * videoDuration and isFromUserTouch.
 */
package com.project.gugu.music.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.R;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.player.PlayManager;
import com.project.gugu.music.mvvm.player.PlayQueueManager;
import com.project.gugu.music.mvvm.ui.dialog.PlaylistCreationDialog;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.FMViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.entity.AppConfig;
import com.project.gugu.music.service.entity.YYPlaylistInfo;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.service.eventbus.events.FMPlayerEvent;
import com.project.gugu.music.ui.adapter.FMNavigatorAdapter;
import com.project.gugu.music.ui.adapter.FmAdapter;
import com.project.gugu.music.ui.base.BaseStateFragment;
import com.project.gugu.music.ui.customview.FmSeekBarView;
import com.project.gugu.music.ui.customview.MyViewPager;
import com.project.gugu.music.ui.interfaces.OnVideoStateListener;
import com.project.gugu.music.ui.service.WindowPlayerService;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.PermissionsCheckerUtil;
import com.project.gugu.music.utils.ScreenUtil;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FmFragment
    extends BaseStateFragment
    implements
    DiscreteScrollView.ScrollStateChangeListener,
    OnVideoStateListener,
    FmSeekBarView.OnPositionChangeListener
{

    /**
     * The binding class fills these fields on bind and sets them back to null on unbind, which is
     * why posted runnables check them for null before use.
     */
    @BindView(R.id.img_play_model)
    ImageView                           imgPlayModel;
    @BindView(R.id.img_play_pause)
    ImageView                           imgPlayPause;
    @BindView(R.id.tv_title)
    TextView                            textTitle;
    @BindView(R.id.magic_indicator)
    MagicIndicator                      indicator;
    @BindView(R.id.view_pager)
    MyViewPager                         viewPager;
    @BindView(R.id.discrete_scroll_view)
    DiscreteScrollView                  mDiscreteScrollView;
    @BindView(R.id.seek_bar)
    FmSeekBarView                       fmSeekBarView;

    /**
     * Built on the view model and reads its items from it, so the items observer only has to call
     * notifyDataSetChanged.
     */
    private FmAdapter                   mAdapter;
    private Unbinder                    unbinder;
    /**
     * Created with null titles; the playlists observer fills them in later.
     */
    private FMNavigatorAdapter          navigatorAdapter;

    /**
     * The last distinct state from the player; the posted icon runnable reads it to choose an
     * icon, and onPositionChanged reads it after a seek.
     */
    private int                         videoState;
    /**
     * -1 means no state seen yet, so the first state always passes the duplicate check; onReset
     * sets it back to -1 so the next state is shown again.
     */
    private int                         lastState         = -1;
    /**
     * The duration multiplied by the seek bar fraction in onPositionChanged; it stays 0 until a
     * duration or progress update arrives.
     */
    private float                       videoDuration     = 0f;
    /**
     * Set on seek bar touch down so progress updates stop moving the thumb during a drag; the next
     * distinct video state clears it.
     */
    private boolean                     isFromUserTouch   = false;
    /**
     * Set by a tab tap so the next item list moves the carousel to item 0; onScrollEnd clears it
     * when checkShouldLoadMore returns true, so items loaded that way do not jump back to 0.
     */
    private boolean                     autoPlay          = false;
    /**
     * Running flag from the sticky player event; read only through isRunning(), which also checks
     * the music type.
     */
    private boolean                     isRunning         = false;
    /**
     * The adapter position at the start of a scroll; onScrollEnd compares against it so a scroll
     * that settles on the same item changes nothing.
     */
    private int                         startPosition     = 0;
    protected FMViewModel               mViewModel;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_player,
                                container,
                                false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,
                            savedInstanceState);
        // Binding must come before init, because init configures these views and uses mViewModel.
        unbinder = ButterKnife.bind(this,
                                    view);
        //create ViewModel
        mViewModel = ViewModelFactory.obtainViewModel(getActivity(),
                                                      FMViewModel.class);
        init();
    }

    @Override
    protected void onLazyLoad()
    {
        // Observers are registered before loading, so the playlists produced by the load reach
        // them.
        onSubscribe();
        startLoading(true);
    }

    public void init()
    {

        // Shows the current play mode on the icon; the play-mode click passes true instead of
        // false.
        PlayQueueManager.getInstance()
                        .updatePlayMode(imgPlayModel,
                                        false);
        //setup empty view.
        setupStatusLayoutManager(mDiscreteScrollView);

        mDiscreteScrollView.setOrientation(DSVOrientation.HORIZONTAL);
        mDiscreteScrollView.addScrollStateChangeListener(this);
        // The title comes from the view model's current item, not from adapterPosition; textTitle
        // may already be null after unbind.
        mDiscreteScrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>()
        {

            @Override
            public void onCurrentItemChanged(@Nullable RecyclerView.ViewHolder viewHolder,
                                             int adapterPosition)
            {

                MusicEntity item = mViewModel.getCurrentItem();
                if (item != null && textTitle != null)
                {
                    textTitle.setText(item.getTitle());
                }
            }
        });
        mDiscreteScrollView.setItemTransformer(new ScaleTransformer.Builder()
                                                                   .setMinScale(0.8f)
                                                                   .build());
        // Each item transition takes 300 ms.
        mDiscreteScrollView.setItemTransitionTimeMillis(100 * 3);
        mAdapter = new FmAdapter(mViewModel);
        mDiscreteScrollView.setAdapter(mAdapter);

        fmSeekBarView.setOnPositionChangeListener(this);

        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setSkimOver(true);
        // Padding of half the screen width on each side, for example 540 px on a 1080 px screen,
        // gives the first and last titles room to scroll toward the centre.
        int space = ScreenUtil.getScreenWidth(getContext()) / 2;
        commonNavigator.setLeftPadding(space);
        commonNavigator.setRightPadding(space);
        // A tab tap sets autoPlay and then the selected index, which fires the tab observer.
        navigatorAdapter = new FMNavigatorAdapter(null,
                                                  index ->
                                                  {
                                                      autoPlay = true;
                                                      mViewModel.setSelectedTabIndex(index);
                                                  });
        commonNavigator.setAdapter(navigatorAdapter);
        indicator.setNavigator(commonNavigator);
        // Ties the indicator to the pager, so changing the pager page also moves the indicator.
        ViewPagerHelper.bind(indicator,
                             viewPager);
    }

    @Override
    protected void startLoading(boolean isNew)
    {
        super.startLoading(isNew);
        // The loaded playlists are delivered through the getFMPlaylists observer set up in
        // onSubscribe.
        mViewModel.loadFMPlaylists();
    }

    public void onSubscribe()
    {
        // Runs for the tab 0 set after playlists load and for every tab tap: it moves the pager
        // and loads that tab's items.
        mViewModel.getSelectedTabIndex()
                  .observe(this,
                           tabIndex ->
                           {

                               viewPager.setCurrentItem(tabIndex);
                               mViewModel.loadPlaylistItems(tabIndex);
                           });

        mViewModel.getFMPlaylists()
                  .observe(this,
                           fmList ->
                           {

                               // Each page is an empty placeholder View, one per playlist; the
                               // pager only supplies the page index for the indicator.
                               List<View> viewContainer  = new ArrayList<>();
                               List<String> titleDataList = new ArrayList<>(viewContainer.size());
                               for (int i = 0; i < fmList.size(); i++)
                               {

                                   YYPlaylistInfo info = fmList.get(i);
                                   viewContainer.add(new View(getContext()));
                                   titleDataList.add(info.getName());
                               }
                               viewPager.setAdapter(viewContainer);
                               navigatorAdapter.setTitles(titleDataList);
                               // Every new playlist list resets the selection to the first tab.
                               mViewModel.setSelectedTabIndex(0);
                           });

        mViewModel.getPlaylistItems()
                  .observe(this,
                           items ->
                           {
                               mAdapter.notifyDataSetChanged();
                               //reset FM play-queue
                               if (MyApplication.getInstance()
                                                .isSettingLanguage())
                               {
                                   PlayManager.resetFM();
                               }

                               if (autoPlay)
                               {
                                   // When the carousel is away from 0, the smooth scroll ends in
                                   // onScrollEnd, which selects 0 because the start and end
                                   // positions differ; at 0 no scroll would fire, so 0 is selected
                                   // directly.
                                   if (mDiscreteScrollView.getCurrentItem() != 0)
                                   {
                                       mDiscreteScrollView.smoothScrollToPosition(0);
                                   }
                                   else
                                   {
                                       mViewModel.setSelectedItemIndex(0);
                                   }
                               }
                           });
        mViewModel.getPlayVideoEvent()
                  .observe(this,
                           positionEvent ->
                           {

                               // A null result means the event was already consumed, so a repeat
                               // delivery does not start playback again.
                               Integer position = positionEvent.getContentIfNotHandled();
                               if (position != null)
                               {
                                   playVideo(position);
                               }
                           });
        mViewModel.getLayoutStatus()
                  .observe(this,
                           layoutStatus ->
                           {
                               // Maps the view model's layout status to the matching state layout;
                               // any other value leaves the layout unchanged.
                               switch (layoutStatus)
                               {
                                       case STATUS_EMPTY:
                                       {
                                           showEmptyLayout();
                                       }
                                           break;
                                       case STATUS_LOADING:
                                       {
                                           showLoadingLayout();
                                       }
                                           break;
                                       case STATUS_SUCCESS:
                                       {
                                           showSuccessLayout();
                                       }
                                           break;

                                       case STATUS_ERROR:
                                       {
                                           showErrorLayout();
                                       }
                                           break;
                               }
                           });
    }

    @OnClick({ R.id.img_add,
               R.id.img_last,
               R.id.img_play_pause,
               R.id.img_next,
               R.id.img_play_model })
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.img_add:
            {
                // Opens the playlist creation dialog under this fragment's TAG.
                PlaylistCreationDialog.newInstance("0")
                                      .show(getFragmentManager(),
                                            TAG);
                break;
            }
            case R.id.img_last:
            {
                // -1 means there is no previous item; the scroll itself selects the item through
                // onScrollEnd.
                int position = mViewModel.getPrevPosition();
                if (position != -1)
                {
                    mDiscreteScrollView.smoothScrollToPosition(position);
                }
            }
                break;
            case R.id.img_play_pause:
            {
                // With an empty player queue, or when FM is not what is playing, the view model
                // starts playback; otherwise the running player only toggles.
                if (PlayManager.getPlayQueue()
                               .size() == 0 || !isRunning())
                {
                    mViewModel.playPause();
                }
                else
                {
                    PlayManager.playPause();
                }
            }
                break;
            case R.id.img_next:
            {
                int position = mViewModel.getNextPosition();
                if (position != -1)
                {
                    mDiscreteScrollView.smoothScrollToPosition(position);
                }
            }
                break;
            case R.id.img_play_model:
            {
                PlayQueueManager.getInstance()
                                .updatePlayMode(imgPlayModel,
                                                true);
                break;
            }
        }
    }

    // only FM music types (2 and 3) count as running
    public boolean isRunning()
    {
        // A stale true from the sticky event is ignored once another music type is playing.
        return PlayManager.getCurMusicType() == 2 ||
               PlayManager.getCurMusicType() == 3 ? isRunning : false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusEvent event)
    {
        // Event type 12 only refreshes the play-mode icon, without changing the mode.
        if (event.getEventType() == 12)
        {

            PlayQueueManager.getInstance()
                            .updatePlayMode(imgPlayModel,
                                            false);
        }
    }

    /**
     * As a sticky subscriber it also gets the last posted event of this type on registration, so
     * it learns the running state even if the event was sent earlier.
     */
    @Subscribe(sticky = true,
               threadMode = ThreadMode.MAIN)
    public void onEventSticky(EventBusEvent event)
    {
        if (event.getEventType() == 15)
        {
            // Assumes every event of type 15 is an FMPlayerEvent.
            FMPlayerEvent fmPlayerEvent = (FMPlayerEvent) event;
            isRunning = fmPlayerEvent.isRunning();
            if (isRunning)
            {
                // Player callbacks are received only while running; on stop the listener is
                // removed and the icon and seek bar are reset.
                WindowPlayerService.addListener(this);
            }
            else
            {
                WindowPlayerService.removeListener(this);
                onReset();
            }
        }
    }

    //avoid duplicate calls
    @Override
    public void onVideoState(int state)
    {

        // Callbacks that arrive while FM is not running are ignored.
        if (!isRunning())
        {
            return;
        }

        if (lastState == state)
        {
            Log.e(TAG,
                  "lastState:" + state);
            return;
        }

        videoState = state;
        lastState = state;
        // The icon change is posted to the view's queue, and the runnable checks the field again
        // because unbind may null it before it runs.
        imgPlayPause.post(() ->
                          {
                              if (imgPlayPause == null)
                              {
                                  return;
                              }
                              if (videoState == 1)
                              {
                                  imgPlayPause.setImageResource(R.mipmap.icon_pause);
                              }
                              else
                              {
                                  imgPlayPause.setImageResource(R.mipmap.icon_play);
                              }

                          });
        // A new distinct state ends any user drag, so progress updates move the thumb again.
        if (isFromUserTouch)
        {
            isFromUserTouch = false;
        }


    }

    @Override
    public void onProgressUpdate(long position,
                                 long duration)
    {
        // Progress is dropped while the fragment is hidden or FM is not running.
        if (!isRunning() || !getUserVisibleHint())
        {
            return;
        }

        fmSeekBarView.setTouchable(true);
        videoDuration = duration;
        // Adding 0f forces float division: position 30000 of 120000 gives 0.25 rather than integer
        // 0.
        float percent = position / (duration + 0f);
        fmSeekBarView.post(() ->
                           {
                               // During a drag the thumb is left where the user holds it.
                               if (!isFromUserTouch && fmSeekBarView != null)
                               {
                                   fmSeekBarView.setPosition(percent);
                                   fmSeekBarView.setDuration(duration);
                               }
                           });
    }

    /**
     * Stores the duration for seek arithmetic and unlocks the bar, like onProgressUpdate does.
     */
    public void onVideoDuration(float duration)
    {
        if (!isRunning())
        {
            return;
        }
        fmSeekBarView.setTouchable(true);
        videoDuration = duration;
        fmSeekBarView.post(() ->
                           {
                               if (fmSeekBarView != null)
                               {

                                   fmSeekBarView.setDuration(duration);
                               }
                           });

    }

    public void onVideoCurrentSecond(float second)
    {

        if (!isRunning() || !getUserVisibleHint())
        {
            return;
        }
        // A nonzero second becomes a fraction of the stored duration, for example 45 of 180 gives
        // 0.25; zero sets the bar directly without posting.
        if (second != 0)
        {
            fmSeekBarView.post(() ->
                               {
                                   float percent = second / (videoDuration + 0.0f);
                                   if (!isFromUserTouch && fmSeekBarView != null)
                                   {

                                       fmSeekBarView.setPosition(percent);
                                   }
                               });
        }
        else
        {
            //Play FM reset playTime
            fmSeekBarView.setPosition(0);
        }

    }


    @Override
    public void onVideoInfo(MusicEntity musicInfo)
    {
        // A stopped player resets the controls instead of following its track.
        if (!isRunning())
        {
            onReset();
            return;
        }
        if (musicInfo != null)
        {

            // -1 from the player means no current track, and the carousel is left alone.
            int currentItem = PlayManager.position();
            // Follows the player's current track, but only when the scroller is idle and another
            // item is selected. This avoids fighting a scroll in progress.
            if (currentItem != -1 && mViewModel.getSelectedItemIndex() != currentItem && mDiscreteScrollView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
            {
                mDiscreteScrollView.smoothScrollToPosition(currentItem);
            }
        }
    }

    @Override
    public void onScroll(float scrollPosition,
                         int currentPosition,
                         int newPosition,
                         @Nullable RecyclerView.ViewHolder currentHolder,
                         @Nullable RecyclerView.ViewHolder newCurrent)
    {
    }

    /**
     * Nothing is done here; only the scroll start and end are used.
     */
    @Override
    public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder,
                              int adapterPosition)
    {
        startPosition = adapterPosition;

    }

    @Override
    public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder,
                            int adapterPosition)
    {

        // Settling on the starting item returns early, so neither the selection nor the language
        // flag changes.
        if (startPosition != adapterPosition)
        {
            mViewModel.setSelectedItemIndex(adapterPosition);
            // When a scroll triggers a further load, autoPlay is cleared so the extra items do not
            // send the carousel back to 0.
            if (mViewModel.checkShouldLoadMore(adapterPosition))
            {
                autoPlay = false;
            }
        }
        else
        {
            return;
        }
        // The first scroll that changes the item clears the flag, so later item lists no longer
        // reset the FM queue.
        if (MyApplication.getInstance()
                         .isSettingLanguage())
        {
            MyApplication.getInstance()
                         .setSettingLanguage(false);
        }
    }

    @Override
    public void onSeekBarTouchDown()
    {
        if (!isFromUserTouch)
        {
            isFromUserTouch = true;
        }
    }

    @Override
    public void onPositionChanged(float position,
                                  boolean triggerListener)
    {

        // False means the bar moved without a seek request, so nothing is sent to the player.
        if (triggerListener)
        {
            // The fraction is scaled by the stored duration and truncated: 200000 × 0.4 seeks to
            // 80000.
            PlayManager.seekTo((int) (videoDuration * position));
            //start play video
            if (videoState == 2)
            {
                PlayManager.playPause();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops player callbacks before the views are released; unbind then nulls the bound
        // fields.
        WindowPlayerService.removeListener(this);
        if (unbinder != null)
        {
            unbinder.unbind();
        }

    }

    /**
     * Play icon, zero position and duration, and the seek bar locked against touch until new
     * progress or duration arrives. The last state is forgotten, so the next one is shown.
     */
    public void onReset()
    {
        lastState = -1;
        if (imgPlayPause != null)
        {
            imgPlayPause.setImageResource(R.mipmap.icon_play);
        }
        fmSeekBarView.setTouchable(false);
        fmSeekBarView.setPosition(0);
        fmSeekBarView.setDuration(0);

    }

    /**
     * Links the overlay settings screen opened in playVideo to its result in onActivityResult.
     */
    private final static int REQUEST_FLOAT_WINDOW_PERMISSION = 256;

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data)
    {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);
        if (requestCode == REQUEST_FLOAT_WINDOW_PERMISSION)
        {
            // The result code is not read; the overlay permission is checked again and the answer
            // goes to onOverlayPermissionChecked.
            PermissionsCheckerUtil.canDrawOverlays(getContext(),
                                                   this::onOverlayPermissionChecked);
        }
    }

    public void onOverlayPermissionChecked(boolean permissionChecked)
    {
        if (permissionChecked)
        {
            // Once granted, playback is retried through the view model; when refused, only a toast
            // is shown.
            mViewModel.playPause();
        }
        else
        {
            PermissionsCheckerUtil.showPopupEnablementToast(getContext());
        }
    }

    public void playVideo(int position)
    {
        Context context = getContext();
        if (context != null)
        {
            // On API 23 and later without overlay permission, this opens this package's overlay
            // settings and stops; playback is retried after the result. With no context the check
            // is skipped.
            if (!PermissionsCheckerUtil.checkFloatPermission(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                           Uri.parse("package:" + context.getPackageName()));
                startActivityForResult(intent,
                                       REQUEST_FLOAT_WINDOW_PERMISSION);
                return;
            }
        }
        try
        {
            // The bar is cleared and locked until the new track reports progress or duration.
            fmSeekBarView.setPosition(0);
            fmSeekBarView.setDuration(0);
            fmSeekBarView.setTouchable(false);

            ArrayList<MusicEntity> musicInfos = mViewModel.getPlayQueue();
            // An out-of-range position, or no selected playlist, starts nothing.
            if (position >= 0 && position < musicInfos.size())
            {
                YYPlaylistInfo selectedPlaylist = mViewModel.getSelectedPlaylist();
                if (selectedPlaylist != null)
                {
                    // The downloadable setting picks the video path or the audio path; both
                    // receive the whole queue, the start index and the playlist id.
                    if (AppConfig.getInstance()
                                 .isDownloadable())
                    {
                        NavigationHelper.playVideosFromFm(getContext(),
                                                          musicInfos,
                                                          position,
                                                          selectedPlaylist.getId());
                    }
                    else
                    {
                        NavigationHelper.playAudiosFromFm(getContext(),
                                                          musicInfos,
                                                          position,
                                                          selectedPlaylist.getId());
                    }
                }
            }

        } catch (NullPointerException e)
        {
            // A NullPointerException in this block is recorded instead of ending the app.
            FirebaseCrashlytics.getInstance()
                       .recordException(e);
        }

    }
}

/*
 * Screen with two tabs, downloaded and downloading, that share one DownloadViewModel scoped to
 * this activity. onCreate sets up the toolbar and passes an optional playlist from the intent to
 * the view model. It then builds the pager and observes the view model's two counts, writing them
 * into the tab titles, so setupViewPager must run before onSubscribe because onTitleUpdate reads
 * mTabLayout. Download task events from the event bus are forwarded to the view model. The menu
 * can open a playlist editor for the downloaded items or sync media files found under the download
 * folder into the playlist.
 */
package com.project.gugu.music.mvvm.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.fragment.DownloadedFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.DownloadViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.service.download.DownloadHelper;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.service.eventbus.events.EventBusEvent;
import com.project.gugu.music.ui.activity.PlaylistItemManagerActivity;
import com.project.gugu.music.ui.fragment.DownloadingFragment;
import com.project.gugu.music.utils.CommonUtil;
import com.project.gugu.music.utils.ToastUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.yuyakaido.android.rxmedialoader.RxMediaLoader;
import com.yuyakaido.android.rxmedialoader.entity.Folder;
import com.yuyakaido.android.rxmedialoader.util.FolderUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;

public class DownloadManagerActivity extends BaseAdActivity {
    /**
     * Assigned in setupViewPager; onTitleUpdate writes the count titles into its tabs 0 and 1.
     */
    TabLayout mTabLayout;
    private DownloadViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityTitle(R.string.menu_download);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.menu_download);
        // The playlist must be set before setupViewPager, which reads its internal id for the
        // downloaded tab.
        mViewModel = obtainViewModel(this);
        // The extra is optional; when it is absent the view model's playlist is left unchanged.
        PlaylistEntity entity = getIntent().getParcelableExtra("extra_playlist_info");
        if(entity != null) {
            mViewModel.setPlaylistEntity(entity);
        }
        initTopBanner(true);
        setupViewPager();
        onSubscribe();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dl, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, sort opens the editor and sync scans for local media; other
        // items fall through to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_sort:
                openPlaylistEditor();
                return true;
            case R.id.action_sync_medias:
                syncLocalMedias();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getContentView() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    private void setupViewPager() {
        // The id of the playlist given in the extra, 0 when there is none. It is passed only to
        // the downloaded tab.
        long playlistId = mViewModel.getInternalPlaylistId();
        final String[] titles = new String[]{getResources().getString(R.string.downloaded),
                getResources().getString(R.string.downloading)};
        // getItem runs only when the fragment manager holds no fragment for a position, so the
        // downloaded tab keeps the playlist id it was first created with.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return DownloadedFragment.getInstance(playlistId);
                    case 1:
                        return DownloadingFragment.getInstance();
                }
                // Not reached while there are only two titles, but it keeps the return value
                // non-null.
                return new Fragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles start without counts; onTitleUpdate replaces them once the counts arrive.
                return titles[position];
            }

            @Override
            public int getCount() {
                return titles.length;
            }
        };
        mTabLayout = findViewById(R.id.tab);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onEventMainThread(EventBusEvent event) {
        super.onEventMainThread(event);
        // event type 7 carries a download task state
        if(event.getEventType() == 7){
            DownloadTaskEvent.TaskState state = ((DownloadTaskEvent) event).getTaskState();
            mViewModel.onDownloadStateChange(state);
        }
    }

    /**
     * Static, so any caller passing this activity gets the same activity-scoped instance from the
     * factory, including after a configuration change.
     */
    public static DownloadViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelProviders.of(activity, ViewModelFactory.getInstance(activity.getApplication())).get(DownloadViewModel.class);
    }

    /**
     * Each observer passes -1 for the tab it does not own, so a change in one count rewrites only
     * that tab's title.
     */
    private void onSubscribe() {
        mViewModel.getDownloadedCount().observe(this, count->{
            onTitleUpdate(count, -1);
        });
        mViewModel.getDownloadingCount().observe(this, count->{
            onTitleUpdate(-1, count);
        });
    }

    /**
     * -1 leaves a tab unchanged. For example, onTitleUpdate(3, -1) sets tab 0 to the downloaded
     * label followed by "(3)" and does not touch tab 1.
     */
    private void onTitleUpdate(int downloaded, int downloading) {
        if(downloaded != -1)  {
            String downloadedTitle = getResources().getString(R.string.downloaded) + "(" + downloaded + ")";
            TabLayout.Tab tab = mTabLayout.getTabAt(0);
            if (tab != null) {
                tab.setText(downloadedTitle);
            }
        }
        if(downloading != -1){
            String downloadingTitle = getResources().getString(R.string.downloading) + "(" + downloading + ")";
            TabLayout.Tab tab = mTabLayout.getTabAt(1);
            if (tab != null) {
                tab.setText(downloadingTitle);
            }
        }
    }

    /**
     * Finds the first audio or video row in the media store under the download folder, builds a
     * Folder from it, loads every media item of that folder and upserts the results into the
     * playlist.
     */
    public void syncLocalMedias(){
        ArrayList<String> path = new ArrayList<>();
        CommonUtil.scanFolder(getApplicationContext(), path, DownloadHelper.getInstance().getDownloadPath());
        // The trailing separator makes the LIKE prefix match only files inside the folder, not a
        // sibling folder whose name starts with the same text, such as one ending in "Downloads"
        // next to one ending in "Download".
        String downloadFolder = DownloadHelper.getInstance().getDownloadPath()+ File.separator;
        Cursor cursor = null;
        // Matches audio or video rows whose DATA path starts with the folder prefix; the prefix is
        // bound as a query argument rather than concatenated into the string.
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO +
                " OR " +  MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                + ") AND " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
        String[] selectionArgs = new String[] {downloadFolder + "%"};
        String[] projection = new String[] { MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };
        Uri uri = MediaStore.Files.getContentUri("external");
        Folder folder = null;
        try {
            cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Only the first row is read; its parent directory and bucket columns build the Folder
            // handed to the loader.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                String file = cursor.getString(columnIndex);
                // A path ending in /Music/a.mp3 gives the directory ending in /Music; a file in a
                // subfolder gives that subfolder instead.
                String parent = file.substring(0,file.lastIndexOf(File.separator));
                folder = FolderUtil.valueOfFolder(cursor, parent);
            }
        } finally {
            // The cursor is closed even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        // With no matching row there is nothing to sync, so the method returns after an optional
        // debug log.
        if(folder == null) {
            if (DEBUG) Log.e(TAG, "access download folder fail");
            return;
        }

        // The subscription is disposed automatically with the activity lifecycle. Empty results
        // are ignored, and errors are only printed.
        RxMediaLoader.medias(this, LoaderManager.getInstance(this), folder)
                .subscribeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(items -> {
                    if (items != null && !items.isEmpty()) {
                        mViewModel.upsertLocalFileToPlaylist(items);
                    }
                }, Throwable::printStackTrace);
    }


    private void openPlaylistEditor() {
        LiveData<Integer> count = mViewModel.getDownloadedCount();
        // The editor opens only when the downloaded count is known and above zero.
        if(count != null && (count.getValue() == null || count.getValue() <= 0)){
            ToastUtils.show(this, getString(R.string.playlist_no_data));
            return;
        }
        Intent intent = new Intent(this, PlaylistItemManagerActivity.class);
        // The playlist is passed under the same extra key that onCreate reads here.
        intent.putExtra("extra_playlist_info", (Parcelable) mViewModel.getPlaylistEntity());
        startActivity(intent);
    }
}

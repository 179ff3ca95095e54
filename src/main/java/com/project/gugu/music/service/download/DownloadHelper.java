/*
 * Drives song downloads through the Aria download engine and mirrors their progress into
 * MyMusicRepository and EventBus. One shared instance is created by getInstance(Context), which
 * registers it with Aria; download, both delete methods, getTaskList and getDownloadState reach
 * Aria through that static instance, so the parameterised call must run first. download builds the
 * local file path, clears finished tasks for the same video, creates the Aria task and upserts a
 * waiting record. Aria callbacks come back through the listener proxy into onPre, taskCancel,
 * taskFail and taskComplete, which update the repository or Aria records and post
 * DownloadTaskEvent states. Tasks are matched to songs by comparing the entity's getStr() value
 * with a video id.
 */
package com.project.gugu.music.service.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.inf.IEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.project.gugu.music.app.MyApplication;
import com.project.gugu.music.mvvm.data.source.MyMusicRepository;
import com.project.gugu.music.service.entity.DownloadInfoModel;
import com.project.gugu.music.service.eventbus.events.DownloadTaskEvent;
import com.project.gugu.music.utils.CommonUtil;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadHelper {

    public static final boolean DEBUG = MyApplication.DEBUG;

    private static final String TAG = DownloadHelper.class.getSimpleName();
    /**
     * Files live in a fixed folder under the external storage root, with downloads in its Download
     * subfolder.
     */
    private static final String ROOT_PATH =
            Environment.getExternalStorageDirectory().getPath() + File.separator
                    + "com.freemusic.offline.us";
    private static final String DOWNLOAD_PATH =
            ROOT_PATH + File.separator + "Download";
    /**
     * State codes for callers; DOWNLOAD_CANCEL and UN_DOWNLOADED both equal 0, so a bare 0 can
     * mean either.
     */
    public static final int DOWNLOAD_CANCEL = 0;
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int DELETE = 3;
    public static final int UN_DOWNLOADED = 0;
    private static DownloadHelper instance;
    private boolean needMigration = false;

    private Context mContext;


    /**
     * Registering with Aria makes this object the target of the listener proxy's callbacks; only
     * the application context is kept, so no shorter-lived context is retained.
     */
    public DownloadHelper(final Context context) {
        Aria.download(this).register();
        mContext = context.getApplicationContext();
    }


    public static DownloadHelper init(final Context context) {
        return getInstance(context);
    }


    /**
     * Creation is synchronized so concurrent first calls build a single helper; later calls ignore
     * the context argument and return the existing one.
     */
    public static DownloadHelper getInstance(final Context context) {
        synchronized (DownloadHelper.class) {
            if (instance == null) {
                instance = new DownloadHelper(context);
            }
        }
        return instance;
    }


    /**
     * Throws IllegalStateException until getInstance(Context) or init has run once.
     */
    public static DownloadHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DownloadHelper is not initialised - invoke "
                    + "at least once with parameterised getInstance");
        }
        return instance;
    }


    public String getRootPath() {
        return ROOT_PATH;
    }


    /**
     * Creates the folder on each call via CommonUtil.mkdir and throws RuntimeException if that
     * reports failure, so callers get a path that existed when checked.
     */
    public String getDownloadPath() {
        File path = new File(DOWNLOAD_PATH);
        if (!CommonUtil.mkdir(path, true)) {
            throw new RuntimeException("failed to create download directory");
        } else {
            return DOWNLOAD_PATH;
        }
    }


    public void download(DownloadInfoModel downloadInfoModel, boolean needSameDel) {
        StringBuilder localPath = new StringBuilder();
        localPath.append(getDownloadPath()).append("/");
        try {
            // Slashes become spaces so the title cannot add path segments, and a title over 244
            // bytes in the default charset is cut by CommonUtil.subStringCN. Example: title "a/b"
            // with format "mp3" gives ".../Download/a b.mp3".
            String title = downloadInfoModel.getTitle().replace("/", " ");

            if (title.getBytes().length > 244) {
                title = CommonUtil.subStringCN(title, 244);
            }
            String format = downloadInfoModel.getFormat();

            localPath.append(title).append(".").append(format);
            downloadInfoModel.setLocalUrl(localPath.toString());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // Clean-up runs on the io scheduler and the task is created on the main thread only after
        // it completes; when needSameDel is true and the list is not null, each finished task with
        // this video id has its file deleted if present, and unless the music type is 4 its Aria
        // task is cancelled too.
        Completable.fromAction(() -> {
            // 下载前删除同类型的记录
            List<DownloadEntity> completeTaskList =
                    Aria.download(instance).getAllCompleteTask();
            if (needSameDel && completeTaskList != null) {
                for (DownloadEntity task : completeTaskList) {
                    String id = task.getStr();
                    if (id != null) {
                        if (id.equals(downloadInfoModel.getVideoId())) {

                            // 非本地媒体文件，需要移除下载任务
                            if (downloadInfoModel.getMusicType() != 4) {
                                Aria.download(instance)
                                        .load(task.getId())
                                        .cancel();
                            }

                            File file = new File(task.getFilePath());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // The video id is stored as the extend field; the other methods find tasks by
                    // comparing getStr() with a video id.
                    Aria.download(instance)
                            .load(downloadInfoModel.getStreamUrl())
                            .setFilePath(localPath.toString())
                            .setExtendField(downloadInfoModel.getVideoId())
                            .create();
                });

        // The waiting record is upserted with size 0 on a separate chain that is not ordered
        // against the clean-up or task creation; its disposable is released once the upsert
        // succeeds or fails.
        compositeDisposable.add(MyMusicRepository.getInstance()
                .upsertDownloadStream(downloadInfoModel, 0L, IEntity.STATE_WAIT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        downloadStreamEntities -> {
                            if (DEBUG) {
                                Log.d(TAG, "insert entity:" + downloadStreamEntities);
                            }
                            compositeDisposable.dispose();
                        },
                        error -> {
                            error.printStackTrace();
                            compositeDisposable.dispose();
                        }
                ));

    }


    public void delete(String videoId) {
        // Runs on the io scheduler and cancels only the first finished task whose getStr() equals
        // videoId, with no handler for success or failure.
        Completable.fromRunnable(() -> {
                    List<DownloadEntity> completeTaskList =
                            Aria.download(MyApplication.getInstance())
                                    .getAllCompleteTask();
                    if (completeTaskList != null) {
                        for (DownloadEntity task : completeTaskList) {
                            String id = task.getStr();
                            if (id != null) {
                                if (id.equals(videoId)) {
                                    Aria.download(instance)
                                            .load(task.getId())
                                            .cancel();
                                    break;
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    /**
     * A missing or mismatched entity is logged. An existing task is cancelled by its id, and
     * needDel is passed through to Aria.
     */
    public void delete(String taskKey, boolean needDel) {
        DownloadEntity downloadEntity =
                Aria.download(instance).getFirstDownloadEntity(taskKey);
        if (downloadEntity == null || !taskKey.equals(downloadEntity.getKey())) {
            Log.e(TAG, "delete error");
        }
        if (downloadEntity != null) Aria.download(instance).load(downloadEntity.getId()).cancel(needDel);
    }


    /**
     * Counts unfinished tasks, treating a null list from Aria as zero.
     */
    public int getDownloadingNumber() {
        List<DownloadEntity> list =
                Aria.download(MyApplication.getInstance())
                        .getAllNotCompleteTask();
        return list == null ? 0 : list.size();
    }


    public List<DownloadEntity> getTaskList() {
        return Aria.download(instance).getTaskList();
    }


    /**
     * Returns -1 for a null or empty key or when Aria has no entity for it, otherwise the entity's
     * Aria state code.
     */
    public int getDownloadState(String taskKey) {
        if (TextUtils.isEmpty(taskKey)) return -1;
        DownloadEntity downloadEntity = Aria.download(instance).getFirstDownloadEntity(taskKey);
        if (downloadEntity != null) {
            return downloadEntity.getState();
        }
        return -1;
    }


    /**
     * Linear scan of finished tasks, returning the first whose getStr() equals videoId, or null
     * when none matches or the list is null.
     */
    public DownloadEntity getCompleteTask(String videoId) {
        List<DownloadEntity> completeTaskList =
                Aria.download(MyApplication.getInstance())
                        .getAllCompleteTask();
        if (completeTaskList != null) {
            for (DownloadEntity task : completeTaskList) {
                String id = task.getStr();
                if (id != null) {
                    if (id.equals(videoId)) return task;
                }
            }
        }
        return null;
    }


    /**
     * Same scan as getCompleteTask but over unfinished tasks; taskCancel uses it to tell whether
     * the video is still downloading.
     */
    public DownloadEntity getNotCompleteTask(String videoId) {
        List<DownloadEntity> notCompleteTaskList =
                Aria.download(MyApplication.getInstance())
                        .getAllNotCompleteTask();
        if (notCompleteTaskList != null) {
            for (DownloadEntity task : notCompleteTaskList) {
                String id = task.getStr();
                if (id != null) {
                    if (id.equals(videoId)) return task;
                }
            }
        }
        return null;
    }


    void onPre(DownloadTask task) {
        if (DEBUG) {
            Log.d(TAG,
                    "onPre: " + task.getTaskName() + ", "
                            + task.getFileSize());
        }
        // Each onPre posts STATE_PRE with no task details, so subscribers learn only that some
        // task is preparing.
        EventBus.getDefault().post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_PRE));
    }


    void taskStart(DownloadTask task) {
        if (DEBUG) {
            Log.d(TAG, task.getTaskName() + ", " + task.getState());
        }
    }


    void taskCancel(DownloadTask task) {
        // If an unfinished task still carries this video id, the stored download record is kept;
        // only when none remains is it removed and STATE_CANCEL posted.
        String videoId = task.getDownloadEntity().getStr();
        if (getNotCompleteTask(videoId) != null) {
            if (DEBUG) {
                Log.e(TAG,
                        "该视频正下载中无法删除下载信息记录: " + task.getTaskName());
            }
        } else {
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(MyMusicRepository.getInstance()
                    .removeDownloadStream(videoId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(FirebaseCrashlytics.getInstance()::recordException)
                    .subscribe(() -> {
                        if (DEBUG) {
                            Log.d(TAG, "取消下载任务成功并移除下载实体信息");
                        }
                        EventBus.getDefault()
                                .post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_CANCEL));
                        compositeDisposable.dispose();

                    }, Throwable::printStackTrace)
            );
        }
    }


    void taskStop(DownloadTask task) {

    }


    void taskFail(DownloadTask task) {
        if (task == null) {
            return;
        }

        if (DEBUG) {
            Log.e(TAG, "taskFail: " + task.getTaskName() + ", "
                    + task.getState());
        }
        // The Aria record of the failed task is removed before STATE_FAIL is posted; the
        // repository record is left as it is.
        Aria.download(this)
                .load(task.getEntity().getId())
                .removeRecord();

        EventBus.getDefault()
                .post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_FAIL));
    }


    void taskResume(DownloadTask task) {

    }


    void taskRunning(DownloadTask task) {
    }


    /**
     * Order: the file goes to the media scan, then the repository stores the size and state. The
     * Aria record stays, so delete() and the same-video clean-up can find the task. The complete
     * event is posted only after that update succeeds.
     */
    void taskComplete(DownloadTask task) {
        String videoId = task.getDownloadEntity().getStr();

        CommonUtil.scanFile(mContext, task.getFilePath(), null);

        CompositeDisposable compositeDisposable = new CompositeDisposable();
        // The repository receives the final file size and Aria state; on success the disposable is
        // released before STATE_COMPLETE is posted, and on failure the error is only printed.
        compositeDisposable.add(
                MyMusicRepository.getInstance()
                        .downloadTaskComplete(videoId, task.getFileSize(), task.getState())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(i -> {
                            Log.d(TAG, "ignored :" + i);
                            compositeDisposable.dispose();
                            EventBus.getDefault()
                                    .post(new DownloadTaskEvent(DownloadTaskEvent.TaskState.STATE_COMPLETE));
                        }, e -> {
                            e.printStackTrace();
                            compositeDisposable.dispose();
                        })
        );
    }

}

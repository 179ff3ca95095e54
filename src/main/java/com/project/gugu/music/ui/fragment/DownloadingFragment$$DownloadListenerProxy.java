/*
 * Forwards Aria download task callbacks to the matching package-private methods of a
 * DownloadingFragment. setListener stores the fragment, and it must run before any callback
 * because each forward dereferences that field. onTaskFail drops the exception and passes only the
 * task.
 */
package com.project.gugu.music.ui.fragment;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadingFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private DownloadingFragment obj;

    @Override
    public void onTaskComplete(DownloadTask task) {
        obj.taskComplete(task);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        obj.taskRunning(task);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        obj.taskFail(task);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        obj.taskResume(task);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        obj.taskStart(task);
    }

    @Override
    public void onPre(DownloadTask task) {
        obj.onPre(task);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        obj.taskCancel(task);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        obj.taskStop(task);
    }

    @Override
    public void onWait(DownloadTask task) {
        obj.onWait(task);
    }

    @Override
    public void setListener(Object target) {
        // The cast throws ClassCastException if the target is not a DownloadingFragment.
        obj = (DownloadingFragment) target;
    }
}

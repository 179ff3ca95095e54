/*
 * Receives each Aria download-task callback and forwards it to the matching package-private method
 * of the DownloadHelper it is bound to.
 */
package com.project.gugu.music.service.download;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 下载任务代理
 */
public final class DownloadHelper$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  /**
   * Bound by setListener; a callback that arrives before that binding throws NullPointerException.
   */
  private DownloadHelper obj;

  @Override public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    obj.taskRunning(task);
  }

  /**
   * The exception is not passed on, so taskFail sees only the task.
   */
  @Override public void onTaskFail(DownloadTask task, Exception e) {
    obj.taskFail(task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    obj.taskResume(task);
  }

  @Override public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  @Override public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  @Override public void onTaskCancel(DownloadTask task) {
    obj.taskCancel(task);
  }

  @Override public void onTaskStop(DownloadTask task) {
    obj.taskStop(task);
  }

  /**
   * Casts the registered object, so anything other than a DownloadHelper fails with
   * ClassCastException.
   */
  @Override public void setListener(Object obj) {
    this.obj = (DownloadHelper) obj;
  }
}

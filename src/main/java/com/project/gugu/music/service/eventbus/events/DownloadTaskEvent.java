/*
 * Bus event with type code 7 that carries one of four download task states. The state is fixed at
 * construction.
 */
package com.project.gugu.music.service.eventbus.events;

public class DownloadTaskEvent extends EventBusEvent {
    public enum TaskState {
        STATE_PRE,
        STATE_CANCEL,
        STATE_FAIL,
        STATE_COMPLETE
    }

    private final TaskState taskState;

    public DownloadTaskEvent(TaskState taskState) {
        super(7);
        this.taskState = taskState;
    }

    public TaskState getTaskState() {
        return taskState;
    }
}

/*
 * Bus event with type code 15 that reports whether the FM player is running.
 */
package com.project.gugu.music.service.eventbus.events;

public class FMPlayerEvent extends EventBusEvent {
    private final boolean isRunning;

    public FMPlayerEvent(boolean isRunning) {
        super(15);
        this.isRunning = isRunning;
    }

    public boolean isRunning() {
        return isRunning;
    }
}

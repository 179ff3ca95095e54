/*
 * Event-bus message carrying one shown or hidden flag, built by passing the value 6 to the
 * EventBusEvent constructor.
 */
package com.project.gugu.music.service.eventbus.events;

public class MarginBottomUpdateEvent extends EventBusEvent {

    private boolean isShowed;

    public MarginBottomUpdateEvent(boolean isShowed) {
        super(6);
        this.isShowed = isShowed;
    }

    public boolean isShowed() {
        return isShowed;
    }
}

/*
 * Base bus event holding an immutable int type code; subscribers compare it to pick the events
 * they act on.
 */
package com.project.gugu.music.service.eventbus.events;

public class EventBusEvent {
    private final int eventType;

    public EventBusEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}

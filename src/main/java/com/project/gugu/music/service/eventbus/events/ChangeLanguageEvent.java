/*
 * Event-bus message carrying a language string, built by passing the value 3 to the EventBusEvent
 * constructor.
 */
package com.project.gugu.music.service.eventbus.events;

public class ChangeLanguageEvent extends EventBusEvent {

    private String language;

    public ChangeLanguageEvent(String language) {
        super(3);
        this.language = language;
    }

    public String getLanguage() {
        return this.language;
    }
}

/*
 * Bus event with type code 16 that carries an int player-state code, fixed at construction.
 */
package com.project.gugu.music.service.eventbus.events;

public class PlayerStateChangeEvent extends EventBusEvent {
    private final int playerState;

    public PlayerStateChangeEvent(int playerState) {
        super(16);
        this.playerState = playerState;
    }

    public int getPlayerState() {
        return playerState;
    }
}

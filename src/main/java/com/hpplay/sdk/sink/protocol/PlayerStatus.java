package com.hpplay.sdk.sink.protocol;

/**
 * Filled by {@link Bridge#getPlayerStatus(PlayerStatus)} for the protocol library.
 */
public class PlayerStatus {
    /**
     * {@link Bridge#PLAYER_STATUS_IDLE} or {@link Bridge#PLAYER_STATUS_ALIVE}.
     */
    public int playerStatus;
    public String sourceIp;
}

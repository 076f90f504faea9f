package com.hpplay.sdk.sink.mirror.youme;

/**
 * Room events of a YOUMI meeting.
 */
public interface IRoomStatusListener {

    void onMemberChange(String userViewID);

    void onMicStatus(String userViewID, Boolean isOpen);

    void onPlayUserCallback(String userViewID);
}

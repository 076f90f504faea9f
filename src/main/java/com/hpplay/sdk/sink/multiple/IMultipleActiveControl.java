package com.hpplay.sdk.sink.multiple;

import com.hpplay.sdk.sink.api.IActiveControl;

/**
 * Active control for casts played by an outside player, with the queries and reports that player
 * needs on top of IActiveControl. Every call is keyed by the cast key.
 */
public interface IMultipleActiveControl extends IActiveControl {

    int getDuration(String uuid);

    int getCurrentPosition(String uuid);

    void setError(String uuid, int type, int code);

    void setPlayerVolume(String uuid, float currVolume);

    float getPlayerVolume(String uuid);
}

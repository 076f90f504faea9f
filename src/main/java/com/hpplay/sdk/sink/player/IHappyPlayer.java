package com.hpplay.sdk.sink.player;

import android.content.Context;

/**
 * A player for outside callers, fed with a HappyDataSource instead of cast parameters.
 */
public interface IHappyPlayer extends IPlayer {

    void setDataSource(Context context, HappyDataSource dataSource);
}

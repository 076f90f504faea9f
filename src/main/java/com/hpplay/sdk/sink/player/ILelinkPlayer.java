package com.hpplay.sdk.sink.player;

import com.hpplay.sdk.sink.protocol.OutParameters;

import java.io.IOException;

/**
 * A player fed directly with the cast request parameters.
 */
public interface ILelinkPlayer extends IPlayer {

    void setDataSource(OutParameters playInfo) throws IOException;
}

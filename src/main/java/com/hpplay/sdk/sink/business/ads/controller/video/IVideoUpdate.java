package com.hpplay.sdk.sink.business.ads.controller.video;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;

/**
 * Drives the countdown and timeouts of a video ad while VideoADController plays it.
 */
public interface IVideoUpdate {

    void onVideoStartLoad(VideoADController controller);

    void onVideoPrepared(AbsPlayerView playerView, EffectiveBean bean);

    void onVideoResume(AbsPlayerView playerView, EffectiveBean bean);

    void onVideoPause(AbsPlayerView playerView, EffectiveBean bean);

    void releaseUpdate();
}

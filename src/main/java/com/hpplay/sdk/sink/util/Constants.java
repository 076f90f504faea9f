/*
 * Each constant takes the value of the PlayerType field with the same name, so code in the util
 * package can compare decoder names against one set of prefixes.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.player.PlayerType;

/**
 * Shared constants: the lower-case prefixes of the hardware video decoder names, as PlayerType
 * defines them.
 */
public class Constants {
    /**
     * Changing a prefix in PlayerType changes it here as well. Nothing here lower-cases a decoder
     * name, so callers must lower-case it before comparing it with these prefixes.
     */
    public static final String CODEC_MTK = PlayerType.CODEC_MTK;
    public static final String CODEC_HISI = PlayerType.CODEC_HISI;
    public static final String CODEC_MSTAR = PlayerType.CODEC_MSTAR;
    public static final String CODEC_AMLOGIC = PlayerType.CODEC_AMLOGIC;
    public static final String CODEC_AMLOGIC_AWESOME = PlayerType.CODEC_AMLOGIC_AWESOME;
    public static final String CODEC_QCOM = PlayerType.CODEC_QCOM;
    public static final String CODEC_REALTEK = PlayerType.CODEC_REALTEK;
    public static final String CODEC_HANTRO = PlayerType.CODEC_HANTRO;
    public static final String CODEC_ACTION = PlayerType.CODEC_ACTION;
    public static final String CODEC_ALLWINNER = PlayerType.CODEC_ALLWINNER;
    public static final String CODEC_GK = PlayerType.CODEC_GK;
    public static final String CODEC_GOOGLE = PlayerType.CODEC_GOOGLE;
}

package com.hpplay.sdk.sink.feature;

public interface ICastLagCallback {

    void onLag(CastLag castLag);

    /**
     * One mirror lag report.
     */
    class CastLag {
        /**
         * 0 network lag, 1 decode lag.
         */
        public int type;
        public int level;
        /**
         * Delay in ms.
         */
        public int delay;
        public String sourceIp;
    }
}

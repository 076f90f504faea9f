package com.hpplay.sdk.sink.business.ads.bridge;

/**
 * Ad events a processor reports to its owner. adType is 1000 for the main ad, 1001 for the sub ad
 * and -1 when no ad was shown.
 */
public interface IADCallback {

    void onADLoad(ProcessDataReport processor, int adType);

    void onADStart(ProcessDataReport processor, int adType);

    void onADEnd(ProcessDataReport processor, int adType);
}

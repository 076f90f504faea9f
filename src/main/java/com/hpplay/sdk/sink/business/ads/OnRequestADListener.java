package com.hpplay.sdk.sink.business.ads;

import com.hpplay.sdk.sink.bean.ADBean;

/**
 * Result of one ADRequest: the ad position asked for, the request id and the parsed answer, which
 * is null when the response could not be parsed.
 */
public interface OnRequestADListener {

    void onRequestAD(String adPosition, String requestId, ADBean adBean);
}

package com.hpplay.support;

import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

/**
 * Host side of the plugin bridge: the plugin reports events through onCallback and asks the host
 * for values through onQuery (see {@link QueryUtils} for the query codes).
 */
public interface ICallback {

    void onCallback(CallbackParameter callbackParameter);

    Object onQuery(QueryParameter queryParameter);
}

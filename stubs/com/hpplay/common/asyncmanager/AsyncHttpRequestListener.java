// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

/**
 * Called on the main thread once an HTTP task ends, including when it was cancelled
 * (out.resultType 2).
 */
public interface AsyncHttpRequestListener {

    void onRequestResult(AsyncHttpParameter parameter);
}

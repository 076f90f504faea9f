// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

/**
 * Called on the main thread with the callable's return value. errcode is 0 when call()
 * returned, 1 when it threw and 2 when the task was cancelled; result is null in the last two.
 */
public interface AsyncCallableListener {

    void onCallResult(int errcode, Object result);
}

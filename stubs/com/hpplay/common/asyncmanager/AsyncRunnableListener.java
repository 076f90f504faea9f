// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

/**
 * Called on the main thread after the runnable ends: 0 finished, 1 threw, 2 cancelled.
 */
public interface AsyncRunnableListener {

    void onRunResult(int result);
}

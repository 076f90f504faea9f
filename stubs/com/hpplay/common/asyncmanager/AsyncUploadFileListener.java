// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

/**
 * Called on the main thread once an upload ends.
 */
public interface AsyncUploadFileListener {

    void onRequestResult(AsyncUploadFileParameter parameter);
}

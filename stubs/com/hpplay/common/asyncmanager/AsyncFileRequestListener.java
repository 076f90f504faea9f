// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

/**
 * Download callbacks, all on the main thread.
 */
public abstract class AsyncFileRequestListener {

    /**
     * Called once at the end; out.resultType 8 means the file is complete at in.localPath.
     */
    public abstract void onDownloadFinish(AsyncFileParameter parameter);

    /**
     * Progress in bytes. totalSize is -1 when the server sent no length. The default ignores it.
     */
    public void onDownloadUpdate(long currentSize, long totalSize) {
    }
}

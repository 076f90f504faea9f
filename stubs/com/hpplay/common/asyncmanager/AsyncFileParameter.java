// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

/**
 * Source URL and target path of one download, and its result.
 */
public class AsyncFileParameter {

    public static final int RESULT_FAILED = 6;
    public static final int RESULT_CANCEL = 7;
    public static final int RESULT_SUCCESS = 8;

    public In in = new In();
    public Out out = new Out();

    public AsyncFileParameter(String fileUrl, String localPath) {
        in.fileUrl = fileUrl;
        in.localPath = localPath;
    }

    public static class In {
        public String fileUrl;
        public String localPath;
    }

    public static class Out {
        /** 8 success, 6 failure, 7 cancelled. */
        public int resultType = RESULT_FAILED;
    }
}

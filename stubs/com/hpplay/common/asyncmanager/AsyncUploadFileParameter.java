// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

import java.util.Map;

/**
 * Files posted in one multipart/form-data request, and the server's answer.
 */
public class AsyncUploadFileParameter {

    public In in = new In();
    public Out out = new Out();

    public AsyncUploadFileParameter(String uploadUrl, String[] filePaths, Map<String, String> requestHeaders) {
        in.uploadUrl = uploadUrl;
        in.filePaths = filePaths;
        in.requestHeaders = requestHeaders;
    }

    public static class In {
        public String uploadUrl;
        public String[] filePaths;
        public Map<String, String> requestHeaders;
    }

    public static class Out {
        /** 0 success, 2 cancelled, any other value failure. */
        public int resultType = AsyncHttpParameter.RESULT_FAILED;
        public int responseCode = -1;
        Object result;

        /**
         * The response body as a String, or null when nothing was received.
         */
        public Object getResult() {
            return result;
        }
    }
}

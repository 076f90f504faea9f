// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

import java.util.Map;

/**
 * Request and result of one HTTP task. The caller fills {@link #in}; AsyncManager fills
 * {@link #out} before the listener is called.
 */
public class AsyncHttpParameter {

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCEL = 2;

    public In in = new In();
    public Out out = new Out();

    /**
     * For GET the params are appended to the URL as its query; for POST they are the body.
     */
    public AsyncHttpParameter(String requestUrl, String params) {
        in.requestUrl = requestUrl;
        in.params = params;
    }

    public static class In {
        public String requestUrl;
        public String params;
        /** 0 GET, 1 POST. */
        public int requestMethod = METHOD_GET;
        public int connectTimeout = 10 * 1000;
        public int readTimeout = 10 * 1000;
        /** Total number of attempts, so 1 means no retry. */
        public int tryCount = 3;
        public Map<String, String> requestHeaders;
        /** Caller's tag, handed back untouched with the result. */
        public String id;
    }

    public static class Out {
        /** 0 success, 2 cancelled, any other value failure. */
        public int resultType = RESULT_FAILED;
        public String result;
        public int responseCode = -1;

        @Override
        public String toString() {
            return "Out{resultType=" + resultType + ", responseCode=" + responseCode
                    + ", result=" + result + "}";
        }
    }
}

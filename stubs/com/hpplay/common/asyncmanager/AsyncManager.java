// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs HTTP requests, downloads, uploads, runnables and callables on background threads. Every
 * task is an AsyncTask, so its listener is called on the main thread (AsyncTask posts results
 * through a Handler on the main looper). The returned task can be cancelled; a cancelled task
 * still calls its listener, with the "cancelled" result.
 */
public class AsyncManager {
    private static final String TAG = "AsyncManager";
    private static final int MAX_REDIRECTS = 5;

    private static AsyncManager sInstance;

    /**
     * Unbounded, because callers also park long-running loops (sockets, logcat readers) here.
     */
    private final ExecutorService mParallelExecutor;
    /** "WithoutParallel" HTTP requests run one after another on this thread. */
    private final ExecutorService mSerialHttpExecutor;
    /** "WithoutParallel" runnables run one after another on this thread. */
    private final ExecutorService mSerialRunnableExecutor;
    private final Set<AsyncTask> mTasks = Collections.synchronizedSet(new HashSet<AsyncTask>());

    private AsyncManager() {
        mParallelExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new NamedThreadFactory("async-pool"));
        mSerialHttpExecutor = newSerialExecutor("async-serial-http");
        mSerialRunnableExecutor = newSerialExecutor("async-serial-run");
    }

    public static synchronized AsyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncManager();
        }
        return sInstance;
    }

    public AsyncTask exeHttpTask(AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
        return start(new HttpJob(parameter, listener), mParallelExecutor);
    }

    public AsyncTask exeHttpTaskWithoutParallel(AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
        return start(new HttpJob(parameter, listener), mSerialHttpExecutor);
    }

    public AsyncFileJob exeFileTask(AsyncFileParameter parameter, AsyncFileRequestListener listener) {
        AsyncFileJob job = new AsyncFileJob(parameter, listener);
        start(job, mParallelExecutor);
        return job;
    }

    public AsyncTask exeUploadFileTask(AsyncUploadFileParameter parameter, AsyncUploadFileListener listener) {
        return start(new UploadJob(parameter, listener), mParallelExecutor);
    }

    public AsyncTask exeRunnable(Runnable runnable, AsyncRunnableListener listener) {
        return start(new RunnableJob(runnable, listener), mParallelExecutor);
    }

    public AsyncTask exeRunnableWithoutParallel(Runnable runnable, AsyncRunnableListener listener) {
        return start(new RunnableJob(runnable, listener), mSerialRunnableExecutor);
    }

    public AsyncTask exeCallable(Callable<?> callable, AsyncCallableListener listener) {
        return start(new CallableJob(callable, listener), mParallelExecutor);
    }

    /**
     * Cancels the task (interrupting it if running); its listener still gets the cancelled
     * result.
     */
    public void releaseTask(AsyncTask task) {
        if (task == null) {
            return;
        }
        task.cancel(true);
        mTasks.remove(task);
    }

    /**
     * Cancels every pending or running task. HTTP listeners then see resultType 2.
     */
    public void cancelAllTask() {
        List<AsyncTask> tasks;
        synchronized (mTasks) {
            tasks = new ArrayList<>(mTasks);
            mTasks.clear();
        }
        Log.i(TAG, "cancelAllTask " + tasks.size());
        for (AsyncTask task : tasks) {
            task.cancel(true);
        }
    }

    /**
     * Number of tasks started and not yet finished.
     */
    public int getTaskSize() {
        return mTasks.size();
    }

    void onTaskEnd(AsyncTask task) {
        mTasks.remove(task);
    }

    private <T extends AsyncTask<Void, ?, ?>> T start(T task, ExecutorService executor) {
        mTasks.add(task);
        task.executeOnExecutor(executor);
        return task;
    }

    private static ExecutorService newSerialExecutor(String name) {
        return new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger mCount = new AtomicInteger(1);
        private final String mName;

        NamedThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, mName + "-" + mCount.getAndIncrement());
        }
    }

    static HttpURLConnection open(String url, String method, int connectTimeout, int readTimeout,
                                  Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
        }
        return conn;
    }

    /**
     * GET that also follows redirects across http and https, which HttpURLConnection itself
     * refuses to do.
     */
    static HttpURLConnection openFollowingRedirects(String url, int connectTimeout, int readTimeout)
            throws IOException {
        String current = url;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = open(current, "GET", connectTimeout, readTimeout, null);
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code < 300 || code > 308 || location == null) {
                return conn;
            }
            conn.disconnect();
            current = new URL(new URL(current), location).toString();
        }
        throw new IOException("too many redirects: " + url);
    }

    static String readString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toString("UTF-8");
    }

    /**
     * Body of a finished request: the normal stream for 2xx, the error stream otherwise.
     */
    static String readBody(HttpURLConnection conn, int code) throws IOException {
        InputStream in = null;
        try {
            in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            return readString(in);
        } finally {
            closeQuietly(in);
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }

    private static class HttpJob extends AsyncTask<Void, Void, AsyncHttpParameter> {
        private final AsyncHttpParameter mParameter;
        private final AsyncHttpRequestListener mListener;

        HttpJob(AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
            mParameter = parameter;
            mListener = listener;
        }

        @Override
        protected AsyncHttpParameter doInBackground(Void... voids) {
            int tryCount = Math.max(1, mParameter.in.tryCount);
            for (int i = 0; i < tryCount && !isCancelled(); i++) {
                if (request()) {
                    break;
                }
                // Only missing answers and server errors are worth another attempt.
                if (mParameter.out.responseCode > 0 && mParameter.out.responseCode < 500) {
                    break;
                }
            }
            if (isCancelled()) {
                mParameter.out.resultType = AsyncHttpParameter.RESULT_CANCEL;
            }
            return mParameter;
        }

        private boolean request() {
            AsyncHttpParameter.In in = mParameter.in;
            AsyncHttpParameter.Out out = mParameter.out;
            out.resultType = AsyncHttpParameter.RESULT_FAILED;
            out.result = null;
            out.responseCode = -1;
            if (TextUtils.isEmpty(in.requestUrl)) {
                Log.w(TAG, "request ignore, empty url");
                return false;
            }
            boolean post = in.requestMethod == AsyncHttpParameter.METHOD_POST;
            String url = post ? in.requestUrl : appendQuery(in.requestUrl, in.params);
            HttpURLConnection conn = null;
            OutputStream os = null;
            try {
                conn = open(url, post ? "POST" : "GET", in.connectTimeout, in.readTimeout, in.requestHeaders);
                // Redirects are reported to the caller (responseCode 3xx) rather than followed.
                conn.setInstanceFollowRedirects(false);
                if (post) {
                    byte[] body = in.params == null ? new byte[0] : in.params.getBytes("UTF-8");
                    if (conn.getRequestProperty("Content-Type") == null) {
                        String trimmed = in.params == null ? "" : in.params.trim();
                        conn.setRequestProperty("Content-Type",
                                trimmed.startsWith("{") || trimmed.startsWith("[")
                                        ? "application/json;charset=UTF-8"
                                        : "application/x-www-form-urlencoded;charset=UTF-8");
                    }
                    conn.setDoOutput(true);
                    conn.setFixedLengthStreamingMode(body.length);
                    os = conn.getOutputStream();
                    os.write(body);
                    os.flush();
                }
                int code = conn.getResponseCode();
                out.responseCode = code;
                out.result = readBody(conn, code);
                if (code >= 200 && code < 300) {
                    out.resultType = AsyncHttpParameter.RESULT_OK;
                    return true;
                }
                Log.w(TAG, "request failed, responseCode: " + code + " " + in.requestUrl);
            } catch (Exception e) {
                Log.w(TAG, "request failed: " + in.requestUrl + " " + e);
            } finally {
                closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return false;
        }

        private static String appendQuery(String url, String params) {
            if (TextUtils.isEmpty(params)) {
                return url;
            }
            if (url.endsWith("?") || url.endsWith("&")) {
                return url + params;
            }
            return url + (url.contains("?") ? "&" : "?") + params;
        }

        @Override
        protected void onPostExecute(AsyncHttpParameter parameter) {
            getInstance().onTaskEnd(this);
            if (mListener != null) {
                mListener.onRequestResult(parameter);
            }
        }

        @Override
        protected void onCancelled(AsyncHttpParameter parameter) {
            getInstance().onTaskEnd(this);
            mParameter.out.resultType = AsyncHttpParameter.RESULT_CANCEL;
            if (mListener != null) {
                mListener.onRequestResult(mParameter);
            }
        }
    }

    private static class UploadJob extends AsyncTask<Void, Void, AsyncUploadFileParameter> {
        private static final int CONNECT_TIMEOUT = 15 * 1000;
        private static final int READ_TIMEOUT = 60 * 1000;
        private final AsyncUploadFileParameter mParameter;
        private final AsyncUploadFileListener mListener;

        UploadJob(AsyncUploadFileParameter parameter, AsyncUploadFileListener listener) {
            mParameter = parameter;
            mListener = listener;
        }

        @Override
        protected AsyncUploadFileParameter doInBackground(Void... voids) {
            AsyncUploadFileParameter.In in = mParameter.in;
            AsyncUploadFileParameter.Out out = mParameter.out;
            out.resultType = AsyncHttpParameter.RESULT_FAILED;
            if (TextUtils.isEmpty(in.uploadUrl) || in.filePaths == null || in.filePaths.length == 0) {
                Log.w(TAG, "upload ignore, invalid parameter");
                return mParameter;
            }
            String boundary = "----AsyncManager" + System.currentTimeMillis();
            HttpURLConnection conn = null;
            OutputStream os = null;
            try {
                conn = open(in.uploadUrl, "POST", CONNECT_TIMEOUT, READ_TIMEOUT, in.requestHeaders);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                conn.setChunkedStreamingMode(16 * 1024);
                os = conn.getOutputStream();
                for (String path : in.filePaths) {
                    File file = path == null ? null : new File(path);
                    if (file == null || !file.isFile()) {
                        Log.w(TAG, "upload failed, no file: " + path);
                        return mParameter;
                    }
                    String head = "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: application/octet-stream\r\n\r\n";
                    os.write(head.getBytes("UTF-8"));
                    copyFile(file, os);
                    os.write("\r\n".getBytes("UTF-8"));
                    if (isCancelled()) {
                        return mParameter;
                    }
                }
                os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                os.flush();
                int code = conn.getResponseCode();
                out.responseCode = code;
                out.result = readBody(conn, code);
                if (code >= 200 && code < 300) {
                    out.resultType = AsyncHttpParameter.RESULT_OK;
                } else {
                    Log.w(TAG, "upload failed, responseCode: " + code);
                }
            } catch (Exception e) {
                Log.w(TAG, "upload failed: " + in.uploadUrl + " " + e);
            } finally {
                closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return mParameter;
        }

        private static void copyFile(File file, OutputStream os) throws IOException {
            InputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] buffer = new byte[16 * 1024];
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                closeQuietly(fis);
            }
        }

        @Override
        protected void onPostExecute(AsyncUploadFileParameter parameter) {
            getInstance().onTaskEnd(this);
            if (mListener != null) {
                mListener.onRequestResult(parameter);
            }
        }

        @Override
        protected void onCancelled(AsyncUploadFileParameter parameter) {
            getInstance().onTaskEnd(this);
            mParameter.out.resultType = AsyncHttpParameter.RESULT_CANCEL;
            if (mListener != null) {
                mListener.onRequestResult(mParameter);
            }
        }
    }

    private static class RunnableJob extends AsyncTask<Void, Void, Integer> {
        private final Runnable mRunnable;
        private final AsyncRunnableListener mListener;

        RunnableJob(Runnable runnable, AsyncRunnableListener listener) {
            mRunnable = runnable;
            mListener = listener;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                mRunnable.run();
                return AsyncHttpParameter.RESULT_OK;
            } catch (Throwable t) {
                Log.w(TAG, "runnable failed", t);
                return AsyncHttpParameter.RESULT_FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            getInstance().onTaskEnd(this);
            if (mListener != null) {
                mListener.onRunResult(result);
            }
        }

        @Override
        protected void onCancelled(Integer result) {
            getInstance().onTaskEnd(this);
            if (mListener != null) {
                mListener.onRunResult(AsyncHttpParameter.RESULT_CANCEL);
            }
        }
    }

    private static class CallableJob extends AsyncTask<Void, Void, Object> {
        private final Callable<?> mCallable;
        private final AsyncCallableListener mListener;
        private volatile int mErrorCode = AsyncHttpParameter.RESULT_OK;

        CallableJob(Callable<?> callable, AsyncCallableListener listener) {
            mCallable = callable;
            mListener = listener;
        }

        @Override
        protected Object doInBackground(Void... voids) {
            try {
                return mCallable.call();
            } catch (Throwable t) {
                Log.w(TAG, "callable failed", t);
                mErrorCode = AsyncHttpParameter.RESULT_FAILED;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            getInstance().onTaskEnd(this);
            if (mListener != null) {
                mListener.onCallResult(mErrorCode, result);
            }
        }

        @Override
        protected void onCancelled(Object result) {
            getInstance().onTaskEnd(this);
            if (mListener != null) {
                mListener.onCallResult(AsyncHttpParameter.RESULT_CANCEL, null);
            }
        }
    }
}

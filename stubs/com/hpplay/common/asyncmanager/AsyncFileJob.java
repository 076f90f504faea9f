// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.asyncmanager;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads in.fileUrl into in.localPath. Bytes go to "localPath.tmp" first and the file is
 * renamed only when complete, so a partial download never sits at the target path.
 */
public class AsyncFileJob extends AsyncTask<Void, Long, AsyncFileParameter> {
    private static final String TAG = "AsyncFileJob";
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    private static final long UPDATE_INTERVAL = 500;

    private final AsyncFileParameter mParameter;
    private final AsyncFileRequestListener mListener;

    AsyncFileJob(AsyncFileParameter parameter, AsyncFileRequestListener listener) {
        mParameter = parameter;
        mListener = listener;
    }

    @Override
    protected AsyncFileParameter doInBackground(Void... voids) {
        boolean success = false;
        try {
            success = download();
        } catch (Exception e) {
            Log.w(TAG, "download failed: " + mParameter.in.fileUrl, e);
        }
        if (success) {
            mParameter.out.resultType = AsyncFileParameter.RESULT_SUCCESS;
        } else if (isCancelled()) {
            mParameter.out.resultType = AsyncFileParameter.RESULT_CANCEL;
        } else {
            mParameter.out.resultType = AsyncFileParameter.RESULT_FAILED;
        }
        return mParameter;
    }

    private boolean download() throws Exception {
        String url = mParameter.in.fileUrl;
        String localPath = mParameter.in.localPath;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            Log.w(TAG, "download ignore, invalid url or path");
            return false;
        }
        File target = new File(localPath);
        File tmp = new File(localPath + ".tmp");
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        boolean complete = false;
        try {
            conn = AsyncManager.openFollowingRedirects(url, CONNECT_TIMEOUT, READ_TIMEOUT);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, "download failed, responseCode: " + code + " " + url);
                return false;
            }
            long total = -1;
            try {
                total = Long.parseLong(conn.getHeaderField("Content-Length"));
            } catch (Exception e) {
                // no or invalid length, progress reports -1
            }
            in = conn.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[16 * 1024];
            long current = 0;
            long lastUpdate = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, len);
                current += len;
                long now = SystemClock.uptimeMillis();
                if (now - lastUpdate >= UPDATE_INTERVAL) {
                    lastUpdate = now;
                    publishProgress(current, total);
                }
            }
            out.flush();
            out.close();
            out = null;
            if (total > 0 && current != total) {
                Log.w(TAG, "download incomplete " + current + "/" + total);
                return false;
            }
            publishProgress(current, total);
            if (target.exists()) {
                target.delete();
            }
            complete = tmp.renameTo(target);
            return complete;
        } finally {
            AsyncManager.closeQuietly(out);
            AsyncManager.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
            if (!complete) {
                tmp.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (mListener != null && !isCancelled()) {
            mListener.onDownloadUpdate(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(AsyncFileParameter parameter) {
        AsyncManager.getInstance().onTaskEnd(this);
        if (mListener != null) {
            mListener.onDownloadFinish(parameter);
        }
    }

    @Override
    protected void onCancelled(AsyncFileParameter parameter) {
        AsyncManager.getInstance().onTaskEnd(this);
        mParameter.out.resultType = AsyncFileParameter.RESULT_CANCEL;
        if (mListener != null) {
            mListener.onDownloadFinish(mParameter);
        }
    }
}

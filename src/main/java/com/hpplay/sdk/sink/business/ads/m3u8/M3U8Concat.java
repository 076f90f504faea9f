/*
 * Merges the already-downloaded HLS playlists of several ads into one playlist that plays them
 * back to back, and hands the result to a listener. concat locates each ad's local file from its
 * URL with the same mapping M3U8Downloader uses to save it. readM3U8File strips each file's own
 * header and end tags and records its longest segment. concat then writes one header, the segment
 * lists separated by discontinuity tags, and one end tag to video.m3u8. The first ad is rewritten
 * to point at that file and passed to onConcat; on the failure paths the first ad is passed
 * unchanged instead.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.service.LelinkHTTPD;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3U8Concat {
    private final String TAG = "AD_M3U8Concat";
    private final String LINE_SEPARATOR = Utils.getLineSeparator();
    private final String INFO_REGEX = "^#(.*):.*";
    private M3U8ConcatListener mListener;

    public void setListener(M3U8ConcatListener listener) {
        mListener = listener;
    }

    /**
     * Must run after the files are downloaded. ads is read in order, so the list order is the play
     * order, and the first ad's bean carries the merged playlist.
     */
    public void concat(List<ADBean.DataBean> ads) {
        SinkLog.i(TAG, "concatM3U8File");
        List<M3U8Entity> m3u8List = new ArrayList<>();
        for (ADBean.DataBean ad : ads) {
            m3u8List.add(readM3U8File(getM3U8FileByUrl(ad.surl)));
        }
        if (m3u8List.isEmpty()) {
            SinkLog.i(TAG, "concatM3U8File error,cause: m3u8List is empty");
            if (mListener != null) {
                mListener.onConcat(ads.get(0));
            }
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // One header for the merged list. It uses version 3 and media sequence 0. The target
        // duration is the largest rounded segment length over all inputs: inputs whose longest
        // segments are 9.6 s and 6.2 s give 10.
        stringBuilder.append("#EXTM3U").append(LINE_SEPARATOR);
        stringBuilder.append("#EXT-X-VERSION:3").append(LINE_SEPARATOR);
        stringBuilder.append("#EXT-X-TARGETDURATION:").append(getTargetDuration(m3u8List)).append(LINE_SEPARATOR);
        stringBuilder.append("#EXT-X-MEDIA-SEQUENCE:0").append(LINE_SEPARATOR);
        for (int i = 0, length = m3u8List.size(); i < length; i++) {
            // A discontinuity tag goes between consecutive ads but not before the first, so the
            // player resets timing at each ad boundary.
            if (i != 0) {
                stringBuilder.append("#EXT-X-DISCONTINUITY").append(LINE_SEPARATOR);
            }
            M3U8Entity m3u8Bean = m3u8List.get(i);
            stringBuilder.append(m3u8Bean.content);
        }
        // A single end tag closes the whole list; each input's own end tag was filtered out in
        // readM3U8File.
        stringBuilder.append("#EXT-X-ENDLIST");
        String m3u8 = stringBuilder.toString();
        File file = createConcatM3U8File();
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.write(m3u8);
            fileWriter.flush();
        } catch (Exception e) {
            SinkLog.w(TAG, "createM3u8 write m3u8 error " + e);
            if (mListener != null) {
                mListener.onConcat(ads.get(0));
                return;
            }
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, "createM3u8 close FileWriter m3u8 " + e);
                }
            }

        }
        if (mListener != null) {
            SinkLog.i(TAG, "concatM3U8File finish,play ad");
            ADBean.DataBean bean = ads.get(0);
            // The first ad now points at the merged local file through LelinkHTTPD, pt becomes 1,
            // and lse becomes the summed play time of the video ads.
            bean.surl = LelinkHTTPD.getFileDwonloadUrl(file.getAbsolutePath());
            SinkLog.i(TAG, "concatM3U8File file url:" + bean.surl);
            bean.pt = 1;
            bean.lse = getMaxPlayTime(ads);
            mListener.onConcat(bean);
        }
    }


    /**
     * Uses the sdcard path when it exists, otherwise the data path. The file name is fixed, so
     * each concat overwrites the previous merged playlist.
     */
    private File createConcatM3U8File() {
        File file = new File(ContextPath.getPath("sdcard_file"));
        if (file.exists()) {
            SinkLog.i(TAG, "createConcatM3U8File sdcard m3u8 file");
        } else {
            SinkLog.i(TAG, "createConcatM3U8File data m3u8 file");
            file = new File(ContextPath.getPath("data_file"));
        }
        File m3u8File = new File(file, "video.m3u8");
        SinkLog.i(TAG, "createConcatM3U8File filePath：" + m3u8File.getAbsolutePath());
        if (!m3u8File.exists()) {
            try {
                m3u8File.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return m3u8File;
    }


    /**
     * Returns the m3u8 folder under the sdcard path, falling back to the data path when that
     * folder cannot be made, or null when neither exists afterwards.
     */
    private String getDownloadM3U8Path() {
        File file = new File(ContextPath.jointPath(ContextPath.getPath("sdcard_file")), "m3u8");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists()) {
            file = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file.exists() ? file.getAbsolutePath() : null;
    }


    /**
     * Keeps everything from the last slash, so a URL ending in /ad1.m3u8 maps to ad1.m3u8 in the
     * m3u8 folder; this must match M3U8Downloader's mapping. A URL with no slash makes substring
     * throw, and null is returned.
     */
    private File getM3U8FileByUrl(String url) {
        String savePath = getDownloadM3U8Path();
        if (!TextUtils.isEmpty(savePath)) {
            try {
                return new File(savePath, url.substring(url.lastIndexOf("/"), url.length()));
            } catch (Exception e) {
                SinkLog.w(TAG, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }


    /**
     * 获取最大播放时间
     */
    private int getMaxPlayTime(List<ADBean.DataBean> ads) {
        // Sums lse over video ads only, so 15 and 30 give 45. It returns 0 as soon as any video ad
        // has lse of 0 or less, and returns 0 for a null or empty list.
        if (ads == null || ads.isEmpty()) {
            return 0;
        }
        int lst = 0;
        for (ADBean.DataBean ad : ads) {
            if (ad.t != ADConstants.AD_TYPE_VIDEO) {
                SinkLog.w(TAG, "getMaxPlayTime ignore,not video");
                continue;
            }
            if (ad.lse <= 0) {
                return 0;
            }
            lst += ad.lse;
        }
        return lst;
    }


    /**
     * Returns the largest rounded target of all entities as text, or null for a null or empty
     * list.
     */
    private String getTargetDuration(List<M3U8Entity> m3u8Beans) {
        String targetPosition = null;
        if (m3u8Beans != null && !m3u8Beans.isEmpty()) {
            int maxTargetPosition = 0;
            for (M3U8Entity m3u8Entity : m3u8Beans) {
                if (maxTargetPosition < m3u8Entity.targetPosition) {
                    maxTargetPosition = m3u8Entity.targetPosition;
                }
            }
            targetPosition = maxTargetPosition + "";
        }
        return targetPosition;
    }

    /**
     * Keeps every line except playlist-level tags, each followed by LINE_SEPARATOR, and tracks the
     * longest #EXTINF duration. If opening or reading throws, the entity is still returned with
     * its fields left as they were at that point.
     */
    private M3U8Entity readM3U8File(File file) {
        M3U8Entity entity = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            entity = new M3U8Entity();
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String line;
            float maxTargetPosition = 0;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                if (filterM3U8(line)) {
                    stringBuilder.append(line).append(LINE_SEPARATOR);
                    if (line.contains("#EXTINF")) {
                        float currentTargetPosition = filerTargetPosition(line);
                        if (maxTargetPosition < currentTargetPosition) {
                            maxTargetPosition = currentTargetPosition;
                        }
                    }
                }
            }
            // content is stored as one string so concat can append it verbatim; the cast below
            // turns 9.5 into 10 and 9.4 into 9.
            entity.content = stringBuilder.toString();
            // round the longest segment duration to the nearest second
            entity.targetPosition = (int) (maxTargetPosition + 0.5);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return entity;
    }

    /**
     * Returns false for tags that concat writes once itself. Matching is by substring, so any line
     * containing one of these names is dropped.
     */
    private boolean filterM3U8(String info) {
        if (info.contains("EXTM3U") || info.contains("EXT-X-VERSION")
                || info.contains("EXT-X-TARGETDURATION") || info.contains("EXT-X-MEDIA-SEQUENCE")
                || info.contains("EXT-X-ENDLIST")) {
            return false;
        }
        return true;
    }

    /**
     * The regex only checks that the line starts with # and has a colon. The number is what
     * remains after removing #EXTINF, colons and commas, so #EXTINF:9.6, gives 9.6, while title
     * text after the comma stays and makes parseFloat throw. The -1 result never raises
     * readM3U8File's maximum, which starts at 0.
     */
    private float filerTargetPosition(String info) {
        if (info.contains("#EXTINF")) {
            Pattern p = Pattern.compile(INFO_REGEX);
            Matcher m = p.matcher(info);
            if (m.find()) {
                String value = info.replace("#EXTINF", "").replace(":", "").
                        replace(",", "").trim();
                return Float.parseFloat(value);
            }
        }
        return -1;
    }


    /**
     * concat calls this at most once per call, with either the merged ad or the unchanged first
     * ad.
     */
    public interface M3U8ConcatListener {
        void onConcat(ADBean.DataBean dataBean);
    }
}

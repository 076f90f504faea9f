/*
 * Turns a list of video ads into an ffconcat playlist file and returns its absolute path, or null
 * when the list is empty, holds a non-video ad or cannot be written. createConcat first checks the
 * list with checkVideoPatchAd, then builds the text using getLineSeparator between lines, and
 * getConcatFile picks the target directory and file. Each call rewrites the same file,
 * video.concat, so only the latest playlist is kept.
 */
package com.hpplay.sdk.sink.business.ads;

import android.os.Build;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ConcatCreator {
    private static final String TAG = "AD_ConcatCreator";

    /**
     * After the single header line, each ad adds a 'file' line with ad.surl, a 'duration' line in
     * seconds and an empty line.
     */
    public static String createConcat(List<ADBean.DataBean> ads) {
        if (ads != null && !ads.isEmpty()) {
            boolean isValidAd = checkVideoPatchAd(ads);
            SinkLog.i(TAG, "createConcat isValidAd:" + isValidAd);
            if (!isValidAd) {
                return null;
            }
            StringBuilder concatBuilder = new StringBuilder("ffconcat version 1.0").append(getLineSeparator());
            DecimalFormat durationFormat = new DecimalFormat();
            // US symbols keep the decimal separator a dot whatever the device locale, so the
            // duration line reads the same on every device.
            durationFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            // The pattern 0.000 always gives three decimals: vmill 15000 becomes 15.000, vmill
            // 1500 becomes 1.500 and vmill 0 becomes 0.000.
            durationFormat.applyPattern("0.000");
            Iterator<ADBean.DataBean> it = ads.iterator();
            while (it.hasNext()) {
                ADBean.DataBean ad = it.next();
                // vmill is cast to double before dividing by 1000, so milliseconds become seconds
                // without integer truncation; surl is written as given, with no quoting.
                concatBuilder.append("file ").append(ad.surl).append(getLineSeparator()).append("duration ").append(durationFormat.format(((double) ad.vmill) / 1000.0d)).append(getLineSeparator()).append(getLineSeparator());
            }
            String concat = concatBuilder.toString();
            File concatFile = getConcatFile();
            FileWriter fileWriter = null;
            try {
                // FileWriter without an append flag truncates the file, replacing the previous
                // playlist.
                fileWriter = new FileWriter(concatFile);
                fileWriter.write(concat);
                fileWriter.flush();
                // The path is returned only after write and flush succeed; the finally block still
                // closes the writer on both paths.
                return concatFile.getAbsolutePath();
            } catch (Exception e) {
                SinkLog.w(TAG, "createConcat write concat error " + e);
                return null;
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception e) {
                        SinkLog.w(TAG, "createConcat close FileWriter concat " + e);
                    }
                }
            }
        }
        SinkLog.i(TAG, "createConcat ads is empty");
        return null;
    }

    /**
     * Prefers the sdcard_file directory when it exists, otherwise uses data_file; the fallback
     * directory is neither checked nor created here.
     */
    private static File getConcatFile() {
        File dirFile;
        File dirFile2 = new File(ContextPath.getPath("sdcard_file"));
        if (dirFile2.exists()) {
            SinkLog.i(TAG, "getConcatFile sdcard concat file");
            dirFile = dirFile2;
        } else {
            SinkLog.i(TAG, "getConcatFile data concat file");
            dirFile = new File(ContextPath.getPath("data_file"));
        }
        File concatFile = new File(dirFile, "video.concat");
        SinkLog.i(TAG, "getConcatFile filePath：" + concatFile.getAbsolutePath());
        if (!concatFile.exists()) {
            try {
                // A failed creation is only logged and the file is returned anyway; the FileWriter
                // in createConcat then reports any real write failure.
                concatFile.createNewFile();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return concatFile;
    }

    /**
     * Every ad must be of the video type; the first ad of any other type rejects the whole list.
     */
    private static boolean checkVideoPatchAd(List<ADBean.DataBean> ads) {
        Iterator<ADBean.DataBean> it = ads.iterator();
        while (it.hasNext()) {
            if (it.next().t != ADConstants.AD_TYPE_VIDEO) {
                return false;
            }
        }
        return true;
    }

    private static String getLineSeparator() {
        // System.lineSeparator exists from API 19; older releases read the same value from the
        // line.separator property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return System.lineSeparator();
        }
        return System.getProperty("line.separator");
    }
}

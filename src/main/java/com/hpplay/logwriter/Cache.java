/*
 * Keeps two rolling sets of text files on disk, plain log bytes under subdirectory "0" and logcat
 * bytes under "1" of the directory given to setLogDir. setLogDir must run first, because writes
 * are skipped while the directory is null; it resumes appending to an existing non-zip file under
 * 4 MB if it finds one. Every write runs in the same order: prune the directory once it holds six
 * or more entries, roll the current file into a zip once it reaches 5 MB or create a new file if
 * none is open, then append and flush. The file and stream field pairs are the shared state that
 * initNotFullFile, checkFile, createNewFile and writeBytes read and replace, and release closes
 * them.
 */
package com.hpplay.logwriter;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class Cache {
    private static final String TAG = "hpplay-java:Cache";
    
    /**
     * Null until setLogDir runs, and writeLog does nothing while it is null; release does not
     * reset it, so writes after release open a new file.
     */
    private String mLogDir;
    
    private String mLogcatDir;
    
    /**
     * log文件大小5M , 当文件大于5M时，写下一个文件
     */
    public static final long MAX_FILE_SIZE = 5 * 1024 * 1024;
    
    /**
     * log未满的文件大小，4M，当log文件大于该值时，不再写入该文件
     */
    public static final long NOT_FULL_FILE_SIZE = 4 * 1024 * 1024;
    
    /**
     * log文件最大数量,大于该数值时，删除旧的文件
     */
    public static final int MAX_FILE_COUNT = 6;
    
    /**
     * Current plain-log file; its stream below is the one writeBytes appends to. A null stream
     * makes the next writeLog create a fresh file through checkFile, and the logcat pair follows
     * the same rule.
     */
    private File mLogFile = null;
    
    private FileOutputStream mLogStream = null;
    
    private File mLogcatFile = null;
    
    private FileOutputStream mLogcatStream = null;
    
    /**
     * 压缩文件后缀
     */
    public static final String ZIP_FILE_SUFFIX = ".zip";
    
    /**
     * 日志文件后缀
     */
    public static final String LOG_FILE_SUFFIX = ".txt";
    
    /**
     * LW在磁盘中存储的路径
     */
    public void setLogDir(String dir) {
        // Example: "/sdcard/lw/" and "/sdcard/lw" both give "/sdcard/lw/0" and "/sdcard/lw/1". dir
        // must be non-null.
        if (dir.endsWith("/")) {
            mLogDir = dir + "0";
            mLogcatDir = dir + "1";
        } else {
            mLogDir = dir + "/0";
            mLogcatDir = dir + "/1";
        }
        
        initLogDirAndFile(mLogDir, false);
        initLogDirAndFile(mLogcatDir, true);
    }
    
    /**
     * 初始化log存储路径，log输出流
     * 
     * @param path
     *            log存储路径
     * @param logcat
     *            是否是logcat文件
     */
    private void initLogDirAndFile(String path, boolean logcat) {
        File file = new File(path);
        // A directory created here has nothing to resume, so the streams stay null until the first
        // write creates a file.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            if (file.isDirectory()) {
                initNotFullFile(file, logcat);
            }
        }
    }
    
    /**
     * 初始化未满的log文件
     * 
     * @param dir
     *            log文件存储路径
     * @param logcat
     *            是否是logcat文件
     */
    private void initNotFullFile(File dir, boolean logcat) {
        File[] files = dir.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }
        final int fileSum = files.length;
        for (int i = 0; i < fileSum; i++) {
            // Zip archives are skipped. The first remaining file under 4 MB, in listFiles order,
            // is reopened in append mode, and the method returns after that one attempt. If
            // opening fails, the file field is set but the stream stays null, so checkFile creates
            // a new file on the next write.
            if (files[i].getName() != null && !files[i].getName().toLowerCase().endsWith(ZIP_FILE_SUFFIX)) {
                if (files[i].length() < NOT_FULL_FILE_SIZE) {
                    if (logcat) {
                        try {
                            mLogcatFile = files[i];
                            mLogcatStream = new FileOutputStream(mLogcatFile, true);
                            return;
                        } catch (Exception e) {
                            Print.print(TAG, e);
                            return;
                        }
                    } else {
                        try {
                            mLogFile = files[i];
                            mLogStream = new FileOutputStream(mLogFile, true);
                            return;
                        } catch (Exception e) {
                            Print.print(TAG, e);
                            return;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 输出log信息
     */
    public void writeLog(byte[] bytes) {
        if (mLogDir != null) {
            // Order matters: prune, then roll or open, then write. writeBytes reads mLogStream
            // again after checkFile, because checkFile may have replaced it.
            checkCache(mLogDir);
            checkFile(mLogDir, mLogFile, mLogStream, false);
            writeBytes(bytes, mLogStream);
        }
    }
    
    /**
     * 输出logcat信息
     */
    public void writeLogcat(byte[] bytes) {
        if (mLogcatDir != null) {
            checkCache(mLogcatDir);
            checkFile(mLogcatDir, mLogcatFile, mLogcatStream, true);
            writeBytes(bytes, mLogcatStream);
        }
    }
    
    private void writeBytes(byte[] bytes, OutputStream stream) {
        if (bytes == null || stream == null) {
            return;
        }
        try {
            stream.write(bytes);
            stream.flush();
        } catch (Exception e) {
            Print.print(TAG, e);
            if (stream != null) {
                try {
                    stream.flush();
                    stream.close();
                } catch (Exception x) {
                    Print.print(TAG, x);
                }
            }
            // Reference comparison finds which field the failed stream came from. Nulling that
            // field makes the next write start a new file instead of using the closed stream.
            if (stream == mLogStream) {
                mLogStream = null;
            } else if (stream == mLogcatStream) {
                mLogcatStream = null;
            }
        }
    }
    
    /**
     * 判断当前log文件大小，大于最大值时，压缩并删除该文件，再新建log文件
     */
    private void checkFile(String fileName, File logFile, FileOutputStream stream, boolean logcat) {
        // logFile and stream are copies of the fields at call time. createNewFile assigns the
        // fields directly, so the copies are not updated.
        if (logFile == null || stream == null) {
            createNewFile(fileName, stream, logcat);
            return;
        }
        // Example: "0-<datetime>.txt" at 5 MB becomes "0-<datetime>.zip" in the same directory,
        // the text file is deleted, and a new "0-" text file is opened.
        if (logFile.length() >= MAX_FILE_SIZE) {
            String desFileName;
            if (!TextUtils.isEmpty(logFile.getName())) {
                desFileName = logFile.getName().replace(LOG_FILE_SUFFIX, ZIP_FILE_SUFFIX);
            } else {
                desFileName = Utils.getDateTime();
            }
            
            if (!fileName.endsWith("/")) {
                fileName = fileName + "/";
            }
            
            // Closing before zipping and deleting releases the file. createNewFile closes the same
            // stream again, which has no effect on an already closed FileOutputStream.
            this.closeStream(stream);
            FileUtils.zipFile(logFile.getAbsolutePath(), fileName + desFileName);
            
            FileUtils.deleteFile(logFile.getAbsolutePath());
            createNewFile(fileName, stream, logcat);
        }
    }
    
    /**
     * On failure the exception is only passed to Print. The file field may then be set while the
     * stream is null, so the next write retries through checkFile.
     */
    private void createNewFile(String path, FileOutputStream stream, boolean logcat) {
        this.closeStream(stream);
        String str = getNewFilePath(path, logcat);
        try {
            if (logcat) {
                mLogcatFile = new File(str);
                mLogcatFile.createNewFile();
                mLogcatStream = new FileOutputStream(mLogcatFile, true);
            } else {
                mLogFile = new File(str);
                mLogFile.createNewFile();
                mLogStream = new FileOutputStream(mLogFile, true);
            }
            
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }
    
    /**
     * 获取新的log文件名
     */
    private String getNewFilePath(String path, boolean logcat) {
        // Example: a logcat file is named "1-" plus Utils.getDateTime() plus ".txt", and a plain
        // log file uses the "0-" prefix.
        String str;
        if (logcat) {
            str = "1-" + Utils.getDateTime() + LOG_FILE_SUFFIX;
        } else {
            str = "0-" + Utils.getDateTime() + LOG_FILE_SUFFIX;
        }
        
        if (path.endsWith("/")) {
            path = path + str;
        } else {
            path = path + "/" + str;
        }
        return path;
    }
    
    /**
     * 检查缓存中的文件数量，达到MAX_FILE_COUNT个时，删除旧的文件，只保留MAX_FILE_COUNT - 1个
     */
    private void checkCache(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            deleteOversizeFile(file);
        }
    }
    
    private void deleteOversizeFile(File dir) {
        // 获取要初始化目录的所有文件
        File[] files = dir.listFiles();
        
        // Zip archives count toward the limit as well as text files.
        if (files == null || files.length < MAX_FILE_COUNT) {
            return;
        }
        
        // 达到缓存个数时，对文件排序
        ArrayList<File> list = new ArrayList<File>();
        for (File file : files) {
            list.add(file);
        }
        
        Collections.sort(list, new FileComparator());
        
        // 删除排在前面的文件，使其数量低于上限
        for (int i = 0; i < list.size() - MAX_FILE_COUNT + 1; i++) {
            File file = list.get(i);
            try {
                file.delete();
            } catch (Exception e) {
                Print.print(TAG, e);
            }
        }
    }
    
    private void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                Print.print(TAG, e);
            }
        }
    }
    
    /**
     * After release, mLogDir and mLogcatDir are still set, so the next write creates new files
     * rather than failing.
     */
    public void release() {
        closeStream(mLogStream);
        mLogStream = null;
        mLogFile = null;
        
        closeStream(mLogcatStream);
        mLogcatStream = null;
        mLogcatFile = null;
    }
}

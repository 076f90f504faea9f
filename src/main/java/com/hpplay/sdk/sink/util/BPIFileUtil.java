/*
 * Static helpers for the sink's update files, logs and a downloaded sound file. They check
 * external storage, unpack ZIP archives three ways (next to the archive, flattened into a chosen
 * folder, or from an app asset), read and write whole text files, and copy or delete directory
 * trees. readConfig turns a "name:value" file into a map, and checkVersion checks that map's "api"
 * and "bu" entries, so a config is normally read before it is checked. The class shares little
 * state: configTransformMap renames keys during parsing, and isDownLoadingSoundFile stays true
 * from the start of a sound download until its callback runs.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.AsyncUploadFileListener;
import com.hpplay.common.asyncmanager.AsyncUploadFileParameter;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.api.IUploadLogCallback;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class BPIFileUtil {

    private static final String TAG = "BPIFileUtil";

    // 升级逻辑
    public static final String UPDATE_API_HOME_PATH_IN_DATA = ContextPath.jointPath(
            ContextPath.getPath("data_update"), BuildConfigSupport.getVersionCode());
    /**
     * Both update roots end in the build's version code, so each version has its own folder under
     * the data root and the sdcard root; copyDirectory(String) mirrors folders between these two.
     */
    public static final String UPDATE_API_HOME_PATH_IN_SDCARD = ContextPath.jointPath(
            ContextPath.getPath("sdcard_update"), BuildConfigSupport.getVersionCode());

    /**
     * Key renames applied while parsing a config, so an older line "bu.dat:abc" is stored under
     * "bu.dex" and passes the "bu.dex" check in readConfig.
     */
    private static HashMap<String, String> configTransformMap = new HashMap<String, String>();

    static {
        configTransformMap.put("bu.dat", "bu.dex");
    }

    /**
     * Returns true only when the state string is exactly MEDIA_MOUNTED; any exception is logged
     * and reported as false.
     */
    public static boolean isExternalStorageAvailable() {
        boolean ret = false;
        try {
            ret = Environment.getExternalStorageState().equals(Environment.
                    MEDIA_MOUNTED);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return ret;
    }

    /**
     * 获取外部存储卡的可用大小
     */
    public static long getSDAvailableSize() {
        try {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize;
            long availableBlocks;
            // The long getters exist only from API 18, so older systems use the int versions; both
            // results go into long locals, so the product cannot overflow int.
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();

            }
            // Example: 4096-byte blocks with 1,000,000 free blocks give 4,096,000,000 bytes, a
            // value larger than int can hold.
            return blockSize * availableBlocks;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // A failure returns 0, the same value as a full card, so callers cannot tell the two
            // apart.
            return 0;
        }
    }

    /**
     * Unpacks every entry into the archive's own parent folder and returns that folder with a
     * trailing "/", or "" on any failure; for "/a/b/x.zip" holding "lib/y.so", it writes
     * "/a/b/lib/y.so" and returns "/a/b/".
     */
    public static String unzipFile(String zipFileName) {
        String resultFolder = "";
        String basePath = "";
        ZipFile zip = null;
        FileOutputStream fos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(zipFileName);
            zip = new ZipFile(zipFileName);
            // When this test fails, control skips the loop and reaches the final empty-string
            // return.
            if (file.exists() || file.length() > 0) {
                basePath = new File(file.getParent()).getAbsolutePath();
                resultFolder = basePath + "/";
                String strtemp = "";
                Enumeration<?> enu = zip.entries();
                while (enu.hasMoreElements()) {

                    ZipEntry zipEnt = (ZipEntry) enu.nextElement();
                    // A directory entry only makes sure the base folder exists; nested folders are
                    // made from file entry names further down.
                    if (zipEnt.isDirectory()) {
                        strtemp = basePath + "/";
                        resultFolder = basePath + "/";

                        File mdir = new File(strtemp);
                        mdir.mkdirs();
                        continue;
                    }

                    is = zip.getInputStream(zipEnt);
                    bis = new BufferedInputStream(is);
                    String gbkPath = zipEnt.getName();
                    strtemp = basePath + "/" + gbkPath;
                    // Canonical containment check: an entry such as "../evil.so" resolves outside
                    // basePath, so the IOException sends control to the catch and the method
                    // returns "", though files already written stay.
                    if (!isInsideDir(new File(basePath), new File(strtemp))) {
                        throw new IOException("zip entry outside target dir: " + gbkPath);
                    }

                    /** 创建条目路径中的各级子目录 **/
                    if (!TextUtils.isEmpty(gbkPath)) {
                        String strsubdir = gbkPath;
                        // Creates every folder prefix before the output stream opens, since
                        // opening fails without a parent; "a/b/c.txt" creates base/a, then
                        // base/a/b.
                        for (int i = 0; i < strsubdir.length(); i++) {
                            if (strsubdir.substring(i, i + 1)
                                    .equalsIgnoreCase("/")) {
                                String temp = basePath + "/" + strsubdir.substring(0, i);
                                File subdir = new File(temp);
                                if (!subdir.exists()) {
                                    subdir.mkdirs();
                                }
                            }
                        }
                    }
                    fos = new FileOutputStream(strtemp);
                    bos = new BufferedOutputStream(fos);

                    int c;

                    // Copies one byte per call through the buffers, then closes this entry's
                    // streams so that each entry releases its handles before the next one opens.
                    while ((c = bis.read()) != -1) {
                        bos.write((byte) c);
                    }
                    bos.flush();
                    bos.close();
                    fos.close();
                    bis.close();
                    is.close();
                }
                return resultFolder;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return "";
    }


    /**
     * Like unzipFile, but each file entry is written straight into path under its last name part
     * only, so "lib/arm/x.so" becomes path/x.so. Later entries with the same file name overwrite
     * earlier ones. Returns path after any file entry, the archive's parent folder plus "/" when
     * there are none, and "" on failure.
     */
    public static String unzipFileToPath(String zipFileName, String path) {
        String resultFolder = "";
        String basePath = "";
        ZipFile zip = null;
        FileOutputStream fos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            File file = new File(zipFileName);
            zip = new ZipFile(zipFileName);
            if (file.exists() || file.length() > 0) {
                basePath = new File(file.getParent()).getAbsolutePath();
                resultFolder = basePath + "/";
                String strtemp = "";
                Enumeration<?> enu = zip.entries();
                while (enu.hasMoreElements()) {
                    ZipEntry zipEnt = (ZipEntry) enu.nextElement();
                    // Directory entries create nothing under path; they only make sure the
                    // archive's parent exists.
                    if (zipEnt.isDirectory()) {
                        strtemp = basePath + "/";
                        resultFolder = basePath + "/";

                        File mdir = new File(strtemp);
                        mdir.mkdirs();
                        continue;
                    }

                    is = zip.getInputStream(zipEnt);
                    bis = new BufferedInputStream(is);
                    String gbkPath = zipEnt.getName();
                    strtemp = basePath + "/" + gbkPath;
                    // Taking getName of the joined path keeps only the final part of the entry
                    // name, which drops the archive's folder structure.
                    String zipEntName = new File(strtemp).getName();

                    SinkLog.i(TAG, "unzipFile zipEntName: " + zipEntName);
                    File subdir = new File(path);
                    // The target folder is created on the first file entry; if mkdirs fails, the
                    // FileOutputStream below throws and the method returns "".
                    if (!subdir.exists()) {
                        subdir.mkdirs();
                        SinkLog.i(TAG, "unzipFile subdir: " + subdir.toString());
                    }
                    fos = new FileOutputStream(path + File.separator + zipEntName);
                    bos = new BufferedOutputStream(fos);

                    int c;

                    while ((c = bis.read()) != -1) {
                        bos.write((byte) c);
                    }
                    bos.flush();
                    bos.close();
                    fos.close();
                    bis.close();
                    is.close();
                    resultFolder = subdir.toString();
                }
                return resultFolder;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return "";
        } finally {
            try {
                if (zip != null) {
                    zip.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return "";
    }


    /**
     * Streams an asset archive into outPathString and returns false if any exception occurs,
     * keeping the files already written. When the first entry is a directory, its name is stripped
     * from every later entry, so a first entry "pkg/" followed by "pkg/lib/a.so" produces
     * outPathString/lib/a.so.
     */
    public static boolean unZipAssetsFolder(Context context, String zipFileString, String outPathString) {
        ZipInputStream inZip = null;
        FileOutputStream out = null;
        boolean isUnzipSuccess = true;
        try {
            inZip = new ZipInputStream(context.getAssets().open(zipFileString));
            ZipEntry zipEntry = null;
            String szName = "";
            String rootDir = "";
            int i = 0;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    if (i == 0) {
                        rootDir = szName;
                        i++;
                        continue;
                    }
                    // Drops the trailing "/" of a directory name; with rootDir "pkg/" (4 chars),
                    // "pkg/lib/" becomes "pkg/lib" and then "lib" after the substring below.
                    szName = szName.substring(0, szName.length() - 1);
                    File folder;
                    if (!TextUtils.isEmpty(rootDir)) {
                        // The prefix is cut by length alone, so a name shorter than rootDir throws
                        // StringIndexOutOfBoundsException and the method returns false.
                        folder = new File(outPathString + File.separator + szName.substring(rootDir.length()));
                    } else {
                        folder = new File(outPathString + File.separator + szName);
                    }
                    // Same canonical containment test as for files; an escaping name throws and
                    // the whole unzip reports false.
                    if (!isInsideDir(new File(outPathString), folder)) {
                        throw new IOException("zip entry outside target dir: " + szName);
                    }
                    folder.mkdirs();
                } else {

                    File file;
                    if (!TextUtils.isEmpty(rootDir)) {
                        file = new File(outPathString + File.separator + szName.substring(rootDir.length()));
                    } else {
                        file = new File(outPathString + File.separator + szName);
                    }
                    if (!isInsideDir(new File(outPathString), file)) {
                        throw new IOException("zip entry outside target dir: " + szName);
                    }
                    // Parents are created before the stream opens; an existing file is not
                    // deleted, because FileOutputStream truncates it.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    out = new FileOutputStream(file);
                    int len;
                    // Copies in 1 KB chunks, flushing after each chunk, until the current entry's
                    // data ends, when ZipInputStream.read returns -1.
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
                i++;
            }
            inZip.close();

        } catch (Exception e) {
            SinkLog.w(TAG, e);
            isUnzipSuccess = false;
        } finally {
            try {
                if (inZip != null) {
                    inZip.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return isUnzipSuccess;
    }


    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The added separator stops a
     * sibling such as "/data/app2" from matching the base "/data/app"; the base itself counts as
     * inside.
     */
    private static boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        String child = target.getCanonicalPath();
        return child.equals(base) || child.startsWith(base + File.separator);
    }

    /**
     * Reads the whole file in one read, sized by available(), and decodes it as UTF-8; a missing
     * file or any exception yields "".
     */
    public static String file2String(String filename) {
        SinkLog.i(TAG, "file2String");
        FileInputStream fis = null;
        String ret = "";
        File file = new File(filename);
        if (!file.exists()) {
            SinkLog.w(TAG, filename + " is not exist: ");
            return ret;
        }
        try {
            fis = new FileInputStream(file);
            int length = fis.available();
            byte[] buffer = new byte[length];
            fis.read(buffer);
            ret = new String(buffer, "UTF-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return ret;
    }

    /**
     * Replaces the file by deleting and recreating it, then writes the platform-default bytes,
     * which on Android are UTF-8, matching file2String.
     */
    public static void string2File(String configString, String path) {
        FileOutputStream outputStream = null;
        try {
            File file = new File(path);
            file.delete();
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            outputStream.write(configString.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    // 删除目录下所有文件及目录
    public static boolean deleteDir(File dir) {
        // Deletes depth-first, because File.delete fails on a folder that still has children. Only
        // the top-level delete result is returned, and failures on children are ignored; list()
        // returning null leaves the folder undeleted.
        SinkLog.i(TAG, "delete dir: " + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    deleteDir(new File(dir, children[i]));
                }
            }
        }
        return dir.delete();
    }

    /**
     * Returns true only when the map's "api" equals version and its "bu" equals buVersion. A
     * missing key reads as null and fails the match, so the empty map readConfig returns for a bad
     * file always gives false. A null version or buVersion argument throws NullPointerException.
     */
    public static boolean checkVersion(HashMap<String, String> configs, String version, String buVersion) {
        boolean verFlag = false;
        String apiVersion = configs.get("api");
        String buVersionTemp = configs.get("bu");
        if (!version.equals(apiVersion)) {
            SinkLog.w(TAG, "invalid update file, wrong api version: " + apiVersion);
        } else if (!buVersion.equals(buVersionTemp)) {
            SinkLog.w(TAG, "invalid update file, wrong bu version: " + buVersionTemp);
        } else {
            verFlag = true;
        }
        return verFlag;
    }

    //复制文件夹
    public static void copyDirectory(String sourceDir, String targetDir)
            throws IOException {
        // 新建目标目录
        File aimfile = new File(targetDir);
        // Creates the target tree first, so files can be copied into it at once.
        if (!aimfile.exists()) {
            aimfile.mkdirs();
        }
        // 获取源文件夹当前下的文件或目录
        File oldfile = new File(sourceDir);
        // listFiles returns null for a missing or unreadable source, and the loop then throws
        // NullPointerException to the caller.
        File[] file = oldfile.listFiles();
        for (int i = 0; i < file.length; i++) {
            // Files are copied under the same name and folders are copied recursively with the
            // same relative name; entries that are neither are skipped.
            if (file[i].isFile()) {
                // 目标文件
                File aim = new File(targetDir);
                File targetFile = new File(ContextPath.jointPath(
                        aim.getAbsolutePath(), file[i].getName()));
                copyFile(file[i], targetFile);
            }
            if (file[i].isDirectory()) {
                // 准备复制的源文件夹
                String soursefiles = ContextPath.jointPath(sourceDir, file[i].getName());
                // 准备复制的目标文件夹
                String aimfiles = ContextPath.jointPath(targetDir, file[i].getName());
                copyDirectory(soursefiles, aimfiles);
            }
        }
    }

    /**
     * Byte-by-byte buffered copy that creates or truncates the target. Every exception inside is
     * caught and logged, so callers never see one despite the throws clause, and a failed copy can
     * leave a partial target.
     */
    public static void copyFile(File sourceFile, File targetFile)
            throws IOException {
        BufferedInputStream inBuff = null;
        BufferedOutputStream outBuff = null;
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // 新建文件输入流并对它进行缓冲
            input = new FileInputStream(sourceFile);
            inBuff = new BufferedInputStream(input);

            // 新建文件输出流并对它进行缓冲
            output = new FileOutputStream(targetFile);
            outBuff = new BufferedOutputStream(output);

            int len;
            while ((len = inBuff.read()) != -1) {
                outBuff.write(len);
            }
            // 刷新此缓冲的输出流
            outBuff.flush();
        } catch (Exception ex) {
            SinkLog.w(TAG, ex);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
                if (outBuff != null) {
                    outBuff.close();
                }
                if (inBuff != null) {
                    inBuff.close();
                }

            } catch (Exception ex) {
                SinkLog.w(TAG, ex);
            }

        }
    }

    /**
     * True from the moment startDownloadHarassSoundFile submits a download until its
     * onDownloadFinish callback runs, whether or not the download succeeded.
     */
    public static boolean isDownLoadingSoundFile = false;

    /**
     * Returns null for an empty path or a missing file; otherwise it returns the digest string
     * EncryptUtil produces for the file contents.
     */
    public static String getMd5ByFile(String filePath) {
        String md5 = null;
        if (TextUtils.isEmpty(filePath)) {
            SinkLog.i(TAG, "getMd5ByFile ignore, invalid filePath");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            SinkLog.i(TAG, "getMd5ByFile ignore file not exist");
            return null;
        }
        md5 = EncryptUtil.encryptMD5File2String(file);
        SinkLog.i(TAG, "getMd5ByFile: " + md5);
        return md5;
    }

    /**
     * Mirrors one update folder to the other root. A path containing the data root goes to the
     * sdcard root, a path containing the sdcard root goes to the data root, and any other path is
     * ignored. The folder keeps its last name, so DATA/x maps to SDCARD/x. A missing target gets a
     * full copy; an existing one only gets liblelink.so when that file is absent.
     */
    public static void copyDirectory(String fileDir) {
        String root;
        try {
            // The data root is tested first, so a path containing both root strings is mirrored to
            // the sdcard.
            if (fileDir.contains(UPDATE_API_HOME_PATH_IN_DATA)) {
                root = UPDATE_API_HOME_PATH_IN_SDCARD;
            } else if (fileDir.contains(UPDATE_API_HOME_PATH_IN_SDCARD)) {
                root = UPDATE_API_HOME_PATH_IN_DATA;
            } else {
                return;
            }
            String targetDir = ContextPath.jointPath(root, new File(fileDir).getName());
            File targetFileDir = new File(targetDir);
            if (!targetFileDir.exists()) {
                copyDirectory(fileDir, targetDir);
            } else {
                File targetFile = new File(targetFileDir, "liblelink.so");
                if (!targetFile.exists()) {
                    copyFile(new File(fileDir, "liblelink.so"), targetFile);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * A missing file gives an empty map; a failure to open the file is logged and also leaves the
     * map empty.
     */
    public static HashMap<String, String> readConfig(String md5file) {
        File file = new File(md5file);
        HashMap<String, String> md5Infos = new HashMap<String, String>();
        if (!file.exists()) {
            return md5Infos;
        }
        try {
            FileInputStream fis = new FileInputStream(md5file);
            md5Infos = readConfig(fis);
            fis.close();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return md5Infos;
    }

    private static HashMap<String, String> readConfig(InputStream fis) {
        HashMap<String, String> md5Infos = new HashMap<String, String>();
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String str = "";
            String stringTemp = "";
            while ((str = br.readLine()) != null) {
                stringTemp = stringTemp + str + "\n";
                // 格式 名称:值
                String[] fileName = str.split(":");
                if (fileName.length < 2 || TextUtils.isEmpty(fileName[0]) || TextUtils.isEmpty(fileName[1])) {
                    continue;
                }
                // 针对本次之前的配置格式进行转换
                if (configTransformMap.containsKey(fileName[0])) {
                    fileName[0] = configTransformMap.get(fileName[0]);
                }
                md5Infos.put(fileName[0], fileName[1]);
            }
            // The result counts only when "bu.dex", "api" and "bu" are all non-empty; otherwise
            // the map is emptied, so callers such as checkVersion see one consistent "invalid"
            // form.
            if (TextUtils.isEmpty(md5Infos.get("bu.dex"))) {
                md5Infos.clear();
            }
            if (TextUtils.isEmpty(md5Infos.get("api")) || TextUtils.isEmpty(md5Infos.get("bu"))) {
                md5Infos.clear();
            }
            // Logs the whole raw file, collected line by line in stringTemp.
            SinkLog.i(TAG, "" + stringTemp);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return md5Infos;
    }

    /**
     * Queues a one-file upload with AsyncManager and returns at once. The listener later passes
     * the parsed UploadLogResult to the callback when resultType is 0, and null in every other
     * case, including a null parameter or output; a null callback is allowed.
     */
    public static void uploadLogFile(String logUploadUrl, String filePath, Map<String, String> headParameter,
                                     final IUploadLogCallback uploadLogCallback) {
        AsyncUploadFileParameter parameter = new AsyncUploadFileParameter(logUploadUrl,
                new String[]{filePath}, headParameter);
        AsyncUploadFileListener asyncUploadFileListener = new AsyncUploadFileListener() {
            @Override
            public void onRequestResult(AsyncUploadFileParameter asyncUploadFileParameter) {
                if (asyncUploadFileParameter != null
                        && asyncUploadFileParameter.out != null
                        && asyncUploadFileParameter.out.resultType == 0) {
                    String result = (String) asyncUploadFileParameter.out.getResult();
                    SinkLog.i(TAG, "uploadLogFile,onRequestResult result: " + result);
                    UploadLogResult uploadLogResult = UploadLogResult.formJson(result);
                    if (uploadLogCallback != null) {
                        uploadLogCallback.uploadLogStatus(uploadLogResult);
                    }
                } else {
                    if (uploadLogCallback != null) {
                        uploadLogCallback.uploadLogStatus(null);
                    }
                    SinkLog.i(TAG, "uploadLogFile, upload  fail");
                }
            }
        };
        AsyncManager.getInstance().exeUploadFileTask(parameter, asyncUploadFileListener);
    }

    /**
     * Forwards the request to iBPI.performAction only while log collection is active and iBPI is
     * set; otherwise it logs and returns.
     */
    public static void processUploadLogMsg(UploadLogBean uploadLogBean) {
        if (!LogWriter.getInstance().isStartCollectLog()) {
            SinkLog.i(TAG, "parse data report info, not start collect log ");
            return;
        }
        if (LelinkManager.getInstance().iBPI == null) {
            SinkLog.i(TAG, "parse data report info, iBPI is null");
            return;
        }
        if (uploadLogBean != null) {
            // Installs a default callback that just logs the result message, so the action always
            // receives a bean that has a callback; a null bean is still forwarded as a single null
            // element.
            if (uploadLogBean.uploadLogCallback == null) {
                uploadLogBean.uploadLogCallback = new IUploadLogCallback() {
                    @Override
                    public void uploadLogStatus(UploadLogResult uploadLogResult) {
                        SinkLog.i(TAG, "uploadLogStatus,uploadLogResult: "
                                + (uploadLogResult == null ? "" : uploadLogResult.msg));
                    }
                };
            }
        }
        LelinkManager.getInstance().iBPI.performAction(8208, new Object[]{uploadLogBean});
    }

    /**
     * Does nothing without an expected MD5. It downloads when the local file is missing, and
     * deletes and re-downloads when its digest is empty or differs from fileHttpMd5, ignoring
     * letter case; a match means no network work.
     */
    public static void downloadHarassSoundFile(String fileHttpUrl, String fileHttpMd5) {
        if (TextUtils.isEmpty(fileHttpMd5)) {
            SinkLog.i(TAG, "downloadHarassSoundFile,fileHttpMd5 is null ");
            return;
        }
        String soundFilePath = getHarassSoundFilePath();
        if (TextUtils.isEmpty(soundFilePath)) {
            return;
        }
        File file = new File(soundFilePath);
        if (file == null || !file.exists()) {
            startDownloadHarassSoundFile(fileHttpUrl, soundFilePath);
            return;
        }
        String fileMd5 = getMd5ByFile(soundFilePath);
        if (TextUtils.isEmpty(fileMd5) || !fileMd5.toUpperCase().equalsIgnoreCase(fileHttpMd5)) {
            file.delete();
            startDownloadHarassSoundFile(fileHttpUrl, soundFilePath);
        } else {
            SinkLog.i(TAG, "downloadHarassSoundFile, md5 is the same");
        }
    }

    /**
     * The flag is set before the task is submitted, so it is already true while the download is
     * pending; the callback clears it on both success and failure and logs only a result of 8.
     */
    private static void startDownloadHarassSoundFile(String fileHttpUrl, String soundFilePath) {
        AsyncFileParameter asyncFileParameter = new AsyncFileParameter(fileHttpUrl, soundFilePath);
        isDownLoadingSoundFile = true;
        AsyncManager.getInstance().exeFileTask(asyncFileParameter, new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter asyncFileParameter) {
                if (asyncFileParameter != null
                        && asyncFileParameter.out != null
                        && asyncFileParameter.out.resultType == 8) {
                    SinkLog.i(TAG, "startDownloadHarassSoundFile,download sound file success");
                }
                isDownLoadingSoundFile = false;
            }
        });
    }

    /**
     * Joins the "sdcard_file" root with the fixed relative name, so the download and the MD5 check
     * in downloadHarassSoundFile always use the same file.
     */
    public static String getHarassSoundFilePath() {
        String sdFileDir = ContextPath.getPath("sdcard_file");
        return ContextPath.jointPath(sdFileDir, "sink/harass.mp3");
    }

}

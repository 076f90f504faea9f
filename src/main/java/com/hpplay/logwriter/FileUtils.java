package com.hpplay.logwriter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip and delete helpers for the log cache. Failures are reported through the return value and
 * never thrown.
 */
public class FileUtils {
    private static final String TAG = "hpplay-java:FileUtils";

    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * Packs one file into a new zip at desPath, stored under its own name. An existing desPath is
     * overwritten.
     */
    public static boolean zipFile(String srcPath, String desPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(desPath));
            addEntry(zos, src, src.getName());
            zos.finish();
            return true;
        } catch (Exception e) {
            Print.print(TAG, e);
            return false;
        } finally {
            close(zos);
        }
    }

    /**
     * Packs every file below folderPath into a new zip at desPath. Entry names are the paths
     * relative to folderPath, for example "0/0-2024-03-05-09-07-03.txt".
     */
    public static boolean zipFolder(String folderPath, String desPath) {
        if (folderPath == null || desPath == null) {
            return false;
        }
        File folder = new File(folderPath);
        if (!folder.isDirectory()) {
            return false;
        }
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(desPath));
            addFolder(zos, folder, "", new File(desPath).getCanonicalFile());
            zos.finish();
            return true;
        } catch (Exception e) {
            Print.print(TAG, e);
            return false;
        } finally {
            close(zos);
        }
    }

    /**
     * Deletes a single file. Returns true when the file is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return file.isFile() && file.delete();
    }

    private static void addFolder(ZipOutputStream zos, File dir, String prefix, File target)
            throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                addFolder(zos, file, name + "/", target);
            } else if (!file.getCanonicalFile().equals(target)) {
                // The output zip itself is skipped if it lies inside the folder.
                addEntry(zos, file, name);
            }
        }
    }

    private static void addEntry(ZipOutputStream zos, File file, String name) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            zos.putNextEntry(new ZipEntry(name));
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
        } finally {
            close(in);
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                Print.print(TAG, e);
            }
        }
    }
}

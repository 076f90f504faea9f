/*
 * Extracts one native library from the running app's APK into a given directory and returns the
 * extracted file's path, or null on any failure. The running Application is obtained by
 * reflection, its sourceDir APK is opened as a zip, the armeabi-v7a entry is copied out, and the
 * file is made readable and executable for all users. LibLoader calls getLibraryByUnzipAPK and
 * checks the result's MD5 before loading it.
 */
package com.hpplay.sdk.sink.libload;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class LibLoaderEnhance {
	private static final String TAG = "LibLoaderEnhance";
		/**
		 * mkdir creates only the last directory level, so if the parent is missing the later
		 * createNewFile fails and extraction returns null.
		 */
		private static File getWorkaroundLibDir(Context context,String fileDir) {
			File file = new File(fileDir);
			if (!file.exists()) {
				file.mkdir();
			}
			return file;
		}

		private static Application getApplicationUsingReflection() throws Exception {
			// ActivityThread.currentApplication is a framework method reached by reflection; any
			// failure throws and ends extraction with null.
			Object o = Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication")
					.invoke(null, (Object[]) null);
			return (Application) o;
		}

		private static File getWorkaroundLibFile(Context context,String fileDir, String library) {
			return new File(getWorkaroundLibDir(context,fileDir), System.mapLibraryName(library));
		}

		/**
		 * 获取ZIP文件中指定的lib文件
		 */
		private static ZipEntry getZipEntry(ZipFile zipFile, String library) {
			// Looks only under lib/armeabi-v7a, e.g. "lib/armeabi-v7a/libusbserver.so" for
			// "usbserver"; the result is null when the APK has no such entry.
			ZipEntry entry = zipFile.getEntry("lib" + File.separatorChar + "armeabi-v7a" + File.separatorChar + System.mapLibraryName(library));
			if (entry == null) {
				entry = null;
			}
			return entry;
		}

		/**
		 * 从Zip格式apk中解压出指定的Lib文件，保存到指定目录中
		 *
		 * @return 解压出的LIB文件路径
		 */
		private static String unpackLibrariesOnce(String fileDir, String libFile) {
			String path = null;

			ZipFile zipFile = null;
			ZipEntry zipEntry = null;
			Context context = null;
			try {
				context = getApplicationUsingReflection().getApplicationContext();

				ApplicationInfo info = context.getApplicationInfo();
				zipFile = new ZipFile(new File(info.sourceDir), ZipFile.OPEN_READ);
				SinkLog.i(TAG, "unpackLibrariesOnce:" + info.sourceDir);

				zipEntry = getZipEntry(zipFile, libFile);

				if (zipEntry == null) {
					SinkLog.i(TAG, info.sourceDir + " doesn't have file ");
					return null;
				}

				File workaroundLibFile = getWorkaroundLibFile(context,fileDir, libFile);
				// An existing output file is deleted first, so every call re-extracts and
				// overwrites it.
				if (workaroundLibFile.exists()) {
					SinkLog.i(TAG, "unpackLibrariesOnce outputFile exists,delete");
					workaroundLibFile.delete();
				}

				path = workaroundLibFile.getAbsolutePath();

				SinkLog.i(TAG, "unpackLibrariesOnce Extracting native libraries into " + workaroundLibFile.getAbsolutePath());

				try {
					if (!workaroundLibFile.createNewFile()) {
						throw new IOException();
					}
					InputStream is = null;
					FileOutputStream fos = null;
					try {
						is = zipFile.getInputStream(zipEntry);
						fos = new FileOutputStream(workaroundLibFile);
						// Copies in 16 KB chunks until read reports no more data.
						byte[] buf = new byte[16384];
						int count;
						while ((count = is.read(buf)) > 0) {
							fos.write(buf, 0, count);
						}
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (Exception e) {
							SinkLog.w(TAG, "Failed to close is " + e);
						}
					}
				} catch (IOException e) {
					// 创建或写入失败时删除残留文件，交由外层处理
					SinkLog.w(TAG, e);
					if (workaroundLibFile.exists()) {
						if (!workaroundLibFile.delete()) {
							SinkLog.w(TAG, "Failed to delete " + workaroundLibFile.getAbsolutePath());
						}
					}
					// Rethrowing after the partial file is removed sends control to the outer
					// catch, which returns null.
					throw e;
				}
				// Passing false as ownerOnly grants read and execute access to every user, not
				// only the owner.
				workaroundLibFile.setReadable(true, false);
				workaroundLibFile.setExecutable(true, false);
				workaroundLibFile.setWritable(true);
			} catch (Exception e) {
				SinkLog.w(TAG, "Failed to unpack native libraries ", e);
				path = null;

			} finally {
				try {
					if (zipFile != null) {
						zipFile.close();
					}
				} catch (Exception e) {
					SinkLog.w(TAG, "Failed to unpackLibrariesOnce ", e);
				}
			}

			// path is cleared in the outer catch, so it is non-null only when the copy finished.
			return path;
		}

		public static String getLibraryByUnzipAPK(String fileDir, String library) {
			String path = unpackLibrariesOnce(fileDir, library);
			SinkLog.i(TAG, "getLibraryByUnzipAPK path:" + path);
			return path;
		}
}

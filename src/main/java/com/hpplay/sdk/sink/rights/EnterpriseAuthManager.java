/*
 * Stores a numeric company account string encrypted in two places: a preference entry and a cache
 * directory on disk. When the singleton is built, it resolves two directories and then moves any
 * account found in the older location into the newer one. The move decrypts with the older AES
 * routine, encrypts again with the app-secret routine, and deletes the old external directory in
 * the background. Reads check the preference entry first and then the cache directory. A failed
 * new-format read sends a message to a main-thread handler, which opens a tip screen. Writes
 * update the preference at once and the cache file on a background task.
 */
package com.hpplay.sdk.sink.rights;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.store.ACache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

public class EnterpriseAuthManager {
    private static final String TAG = "EnterpriseAuthManager";
    private static final String SOURCE_DEVICES_DIR = "hpplay_source_devices";
    private static EnterpriseAuthManager sInstance = null;
    /**
     * Directory from getCompanyAuthSavePath(false): the external-storage folder if it exists or
     * can be created, otherwise the app cache folder. Only the old-format read uses it.
     */
    private File mCacheFile;
    //android for q
    private File mNewCacheFile;

    /**
     * The first call builds the instance, and the constructor runs the account migration, so that
     * work happens once, on whichever thread first asks.
     */
    public static synchronized EnterpriseAuthManager getInstance() {
        if (sInstance == null) {
            sInstance = new EnterpriseAuthManager();
        }
        return sInstance;
    }

    /**
     * Both directories must be set before the migration, because the old read uses mCacheFile and
     * saveCompanyAccount writes to mNewCacheFile.
     */
    private EnterpriseAuthManager() {
        mCacheFile = getCompanyAuthSavePath(false);
        mNewCacheFile = getCompanyAuthSavePath(true);
        updateCompanyAccountSavePath();
    }

    private void updateCompanyAccountSavePath() {
        SinkLog.i(TAG, "updateCompanyAccountSavePath");
        // 客户账号从老路径转存到新路径
        String value = getOldCompanyAccount();
        // getOldCompanyAccount returns "" or null when nothing valid is stored, so only a
        // decrypted digits-only account is written again.
        if (!TextUtils.isEmpty(value)) {
            // 转存时用AppSecret重新加密
            saveCompanyAccount(value);
        }
        // 清理老路径文件
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                // This runs on the AsyncManager executor, so deleting the directory does not block
                // construction; without an external storage path nothing is removed.
                String sdcardPath = null;
                if (Environment.getExternalStorageDirectory() != null) {
                    sdcardPath = Environment.getExternalStorageDirectory().getPath();
                }
                if (TextUtils.isEmpty(sdcardPath)) {
                    SinkLog.w(TAG, "updateCompanyAccountSavePath,value is invalid");
                    return;
                }
                File file = new File(sdcardPath, SOURCE_DEVICES_DIR);
                if (file != null && file.exists()) {
                    // 文件夹存在，表示有老路径文件，清理
                    SinkLog.w(TAG, "updateCompanyAccountSavePath,delete old file");
                    try {
                        FileUtil.deleteFile(file);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
        }, null);
    }

    /**
     * With isSdkPath false, the external-storage root is tried first and mkdirs creates the
     * folder. If that root is missing or creation fails, the code falls through to the app cache
     * folder, where mkdir is enough because the cache folder is the parent. The method returns
     * null if both attempts fail or any exception is thrown.
     */
    public File getCompanyAuthSavePath(boolean isSdkPath) {
        try {
            String path = null;
            File file = null;
            if (!isSdkPath) {
                // 优先使用sdcard存储
                if (Environment.getExternalStorageDirectory() != null) {
                    path = Environment.getExternalStorageDirectory().getPath();
                }
                if (!TextUtils.isEmpty(path)) {
                    file = new File(path, SOURCE_DEVICES_DIR);
                    if (file.exists() || file.mkdirs()) {
                        SinkLog.i(TAG, "getCompanyAuthSavePath,sdcard");
                        return file;
                    }
                }
            }
            // 使用包路径存储
            path = Utils.getApplication().getCacheDir().getAbsolutePath();
            file = new File(path, SOURCE_DEVICES_DIR);
            if (file.exists() || file.mkdir()) {
                SinkLog.i(TAG, "getCompanyAuthSavePath,sdk install path");
                return file;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * 原路径获取and解密方法，用于转存保存在新路径
     */
    @Deprecated
    private String getOldCompanyAccount() {
        SinkLog.i(TAG, "getCompanyAccount");
        // A non-empty preference value wins; the cache file under mCacheFile is read only when the
        // preference entry is empty.
        String accountInfo = Preference.getInstance().getString("company_account", "");
        if (TextUtils.isEmpty(accountInfo)) {
            if (mCacheFile == null) {
                SinkLog.i(TAG, "getSourceDevicesName,file is null");
                return "";
            }
            accountInfo = ACache.get(mCacheFile).getAsString("company_account");
        }
        // The result falls into one of three cases. Nothing stored gives "". A decrypt exception
        // gives null. Otherwise the digits check below decides between the decrypted text and
        // null.
        if (!TextUtils.isEmpty(accountInfo)) {
            try {
                accountInfo = AesUtils.decryptAES(accountInfo);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return null;
            }
            // eg：accountInfo为空，accountInfo保持为空，直接返回accountInfo，
            // 否则accountInfo为非数值，返回null，其它情况返回accountInfo
            if (accountInfo != null && TextUtils.isDigitsOnly(accountInfo)) {
                return accountInfo;
            } else {
                return null;
            }
        }
        return accountInfo;
    }

    /**
     * Uses the same lookup order as the old read, but decrypts with the app-secret routine. Any
     * failure, either an exception or non-digit text, posts MSG_EHID_ENCRYPT_FAIL and returns
     * null. Empty storage returns "" with no prompt.
     */
    public String getNewCompanyAccount() {
        SinkLog.i(TAG, "getNewCompanyAccount");
        String accountInfo = Preference.getInstance().getString("company_account", "");
        if (TextUtils.isEmpty(accountInfo)) {
            if (mNewCacheFile == null) {
                SinkLog.i(TAG, "getNewCompanyAccount,file is null");
                return "";
            }
            accountInfo = ACache.get(mNewCacheFile).getAsString("company_account");
        }
        if (!TextUtils.isEmpty(accountInfo)) {
            // Both kinds of failure are folded into this flag, so that a single branch below sends
            // the message and returns null.
            boolean isDecryptOk = true;
            try {
                accountInfo = AesUtils.decryptAESByAppSecret(accountInfo);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                isDecryptOk = false;
            }
            // eg：accountInfo为空，accountInfo保持为空，直接返回accountInfo，
            // 否则accountInfo为非数值，返回null，其它情况返回accountInfo
            if (accountInfo == null || !TextUtils.isDigitsOnly(accountInfo)) {
                isDecryptOk = false;
            }
            if (!isDecryptOk) {
                // AES解密失败，提示用户
                mUiHandler.sendEmptyMessage(MSG_EHID_ENCRYPT_FAIL);
                return null;
            } else {
                return accountInfo;
            }
        }
        return accountInfo;
    }

    /**
     * A non-empty value is encrypted with the app secret; an empty or null value is stored as it
     * is, which clears the account. If encryption throws, neither store is written.
     */
    public void saveCompanyAccount(String value) {
        SinkLog.i(TAG, "saveNewCompanyAccount");
        String endString = value;
        if (!TextUtils.isEmpty(endString)) {
            try {
                endString = AesUtils.encryptAESByAppSecret(endString);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
        }

        // The preference is written on the caller's thread, and reads check it first. So a
        // getNewCompanyAccount right after this call sees the new value even before the background
        // cache write ends.
        Preference.getInstance().putString("company_account", endString);
        // The anonymous Runnable can only capture a final local, so the possibly reassigned
        // endString is copied here.
        final String enString = endString;
        AsyncManager.getInstance().exeRunnable(new Runnable() {
            @Override
            public void run() {
                if (mNewCacheFile == null) {
                    SinkLog.i(TAG, "saveNewCompanyAccount,file is null");
                    return;
                }
                boolean flag = ACache.get(mNewCacheFile).putByLebo("company_account", enString);
                SinkLog.i(TAG, "saveNewCompanyAccount, flag=" + flag);
            }
        }, null);
    }


    private static final int MSG_EHID_ENCRYPT_FAIL = 1;
    /**
     * Sent as the "type" extra so TipActivity can pick which tip to show.
     */
    private static final int TYPE_EHID_ENCRYPT_FAIL = 6;

    /**
     * Returning false also lets the Handler's own handleMessage run. A plain Handler does nothing
     * there, so the tip activity launch is the whole effect.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SinkLog.i(TAG, "handleMessage msg.what " + msg.what);
            switch (msg.what) {
                case MSG_EHID_ENCRYPT_FAIL:
                    // 解密失败，弹出提示页
                    SinkLog.i(TAG, "handleMessage,ehid encrypt fail");
                    Intent intent2 = new Intent(Utils.getApplication(), TipActivity.class);
                    intent2.putExtra("type", TYPE_EHID_ENCRYPT_FAIL);
                    // The intent is started from the application context, not from an activity, so
                    // it needs FLAG_ACTIVITY_NEW_TASK.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentTrigger.startActivity(Utils.getApplication(), intent2);
                    break;
            }
            return false;
        }
    };
    /**
     * Instance initializers run in textual order before the constructor body, so mCallback is
     * already set here. Because the handler is bound to the main looper, getNewCompanyAccount can
     * be called from any thread and the activity still starts on the main thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper(), mCallback);

}

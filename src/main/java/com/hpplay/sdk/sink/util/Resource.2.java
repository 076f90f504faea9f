package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton holding localized strings and image paths loaded from the "hpplay" asset folder. There
 * is one map per language (en, zh, zhhk, ja), and mMap points at the map for the current language.
 */
public class Resource {
    private static final String TAG = "Resource";

    // 设备mac
    public static final String PLACEHOLDER_MAC = "__MAC__";
    // 设备名称
    public static final String PLACEHOLDER_NAME = "__NAME__";
    public static final String PLACEHOLDER_VERSION = "__VERSION__";

    public static final String PLACEHOLDER_UID = "__UID__";
    // 设备IP
    public static final String PLACEHOLDER_IP = "__IP__";
    public static final String PLACEHOLDER_TIME = "__TIME__";
    public static final String PLACEHOLDER_PLAYER_SET_CHOICE = "_PLAYER_SET_CHOICE_";
    public static final String PLACEHOLDER_SET_RATE_TIP = "__SET_RATE_TIP__";
    public static final String PLACEHOLDER_TS = "__TS__";
    public static final String PLACEHOLDER_MEDIA = "__MEDIA__";


    public static final String KEY_version = "version";

    public static final String KEY_trans_list = "trans_list";

    public static final String KEY_switch_list = "switch_list";

    public static final String KEY_usb_mirror_default_content = "usb_mirror_default_content";

    public static final String KEY_usb_mirror_request_error = "usb_mirror_request_error";

    public static final String KEY_unsupported_seek = "unsupported_seek";

    public static final String KEY_ts = "ts";

    public static final String KEY_temp_forbid_preemp = "temp_forbid_preemp";

    public static final String KEY_toast_mirror_set_choice = "toast_mirror_set_choice";


    public static final String KEY_tip_ding_mirror_function = "KEY_tip_ding_mirror_function";


    public static final String KEY_tip_iphone_usb_mirror_function = "KEY_tip_iphone_usb_mirror_function";

    public static final String KEY_vip_skip_ad = "vip_skip_ad";

    public static final String KEY_white_no_use = "white_no_use";

    public static final String KEY_white_allow = "allow_white";

    public static final String KEY_timeout_loading_step_1 = "timeout_loading_step_1";
    public static final String KEY_timeout_loading_step_2 = "timeout_loading_step_2";

    public static final String KEY_video_play_error = "video_play_error";

    public static final String KEY_unsupported_resolution = "unsupported_resolution";
    public static final String KEY_unsupported_resolution_2 = "unsupported_resolution_2";
    public static final String KEY_unsupported_4k = "unsupported_4k";
    public static final String KEY_toast_url_set_choice = "toast_url_set_choice";

    public static final String KEY_toast_url_set_choice_2 = "toast_url_set_choice_2";

    public static final String KEY_tech_support = "tech_support";

    public static final String KEY_tip_max_fps = "tip_max_fps";

    public static final String KEY_tip_resolution = "tip_resolution";

    public static final String KEY_tip_surface_type = "tip_surface_type";

    public static final String KEY_tip_mirror_reset = "tip_mirror_reset";

    public static final String KEY_tip_mirror_pin = "tip_mirror_pin";
    public static final String KEY_tip_photo_save = "KEY_tip_photo_save";
    public static final String KEY_tip_photo_save_ok = "KEY_tip_photo_save_ok";
    public static final String KEY_tip_photo_save_fail = "KEY_tip_photo_save_fail";
    public static final String KEY_tip_photo_save_saving = "KEY_tip_photo_save_saving";
    public static final String KEY_tip_photo_save_short = "KEY_tip_photo_save_short";
    public static final String KEY_tip_video_post_title = "KEY_tip_video_post_title";

    public static final String KEY_surface_texture = "play_surface_texture";
    public static final String KEY_surface_surfaceview = "surface_surfaceview";
    public static final String KEY_surface_softdecode = "surface_softdecode";

    public static final String KEY_surface_type = "surface_type";

    public static final String KEY_unsupported_video_source = "unsupported_decode";

    public static final String KEY_video_loading_failed = "KEY_video_loading_failed";

    public static final String KEY_video_format_not_support = "KEY_video_format_not_support";

    public static final String KEY_video_player_resolution = "KEY_video_player_resolution";
    public static final String KEY_video_player_system = "KEY_video_player_system";
    public static final String KEY_video_player_lebo_soft_decode = "KEY_video_player_lebo_soft_decode";
    public static final String KEY_video_player_lebo_hard_decode = "KEY_video_player_lebo_hard_decode";


    private final String IMG_KEY_PRE = "IMG_";
    private final String IMG_VALUE_PRE = "file:///android_asset";
    private final String ROOT_FOLDER_NAME = "hpplay";
    private static Resource instance = null;

    /**
     * Concurrent maps are used because checkLanguage has init fill them on a worker thread while
     * callers may be reading. A null key makes get throw NullPointerException.
     */
    private Map<String, String> enMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> zhMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> zhhkMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> jaMap = new ConcurrentHashMap<String, String>();

    private Map<String, String> mMap;

    private String mAudioDir = "";

    private Context mContext;
    private AssetManager assets = null;
    private String[] files = null;
    /**
     * Read only by isSupportInternational. A value of 2 here, or 1 in sInternation, enables
     * Japanese.
     */
    public static int sDomainType = 0;
    public static int sInternation = 0;

    /**
     * The top-level folder list is read once, here. If listing fails, files stays null and every
     * later init leaves the language maps empty.
     */
    private Resource(Context context) {
        mContext = context;
        assets = context.getAssets();
        try {
            files = assets.list(ROOT_FOLDER_NAME);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        checkLanguage();
    }

    /**
     * The static method and the inner block lock the same monitor, so the nested lock is
     * reentrant. Only the first context is kept, and later calls are ignored.
     */
    public static synchronized void initInstance(Context context) {
        SinkLog.i(TAG, "initInstance Resource");
        synchronized (Resource.class) {
            if (instance == null) {
                instance = new Resource(context);
            }
        }
    }

    /**
     * Lazily creates the instance from the application context, so static getters work without an
     * explicit initInstance.
     */
    private static void checkInstance() {
        if (instance == null) {
            initInstance(Utils.getApplication());
        }
    }


    /**
     * Returns "" only when no instance exists. A key missing from the current map comes back as
     * whatever getLocalString returns, which may be null.
     */
    public static String getString(String key) {
        checkInstance();
        if (instance == null) {
            SinkLog.w(TAG, "getString failed, key:" + key);
            return "";
        }
        return instance.getLocalString(key);
    }

    public static String getImagePath(String imgName) {
        checkInstance();
        return instance == null ? null : instance.getLocalImagePath(imgName);
    }

    public static Bitmap getImageBitmap(String imgName) {
        checkInstance();
        return instance == null ? null : instance.getLocalImageBitmap(imgName);
    }

    /**
     * Returns null when the image is missing or its bitmap carries no valid nine-patch chunk. The
     * empty Rect means no padding.
     */
    public static Drawable getNinePatchDrawable(String imgName, Context context) {
        NinePatchDrawable np = null;
        Bitmap bmp = getImageBitmap(imgName);
        if (bmp == null) {
            SinkLog.w(TAG, "getNinePatchDrawable failed");
        } else {
            byte[] chunk = bmp.getNinePatchChunk();
            boolean result = NinePatch.isNinePatchChunk(chunk);
            if (result) {
                np = new NinePatchDrawable(context.getResources(), bmp, chunk,
                        new Rect(), null);
            } else {
                SinkLog.w(TAG, "getNinePatchDrawable failed 2");
            }
        }
        return np;
    }

    public static Drawable getImageDrawable(String imgName) {
        checkInstance();
        return instance == null ? null : instance.getLocalImageDrawable(imgName);
    }

    public static String getAudioPath(String audioFileName) {
        checkInstance();
        return instance == null ? null : instance.getLocalAudioPath(audioFileName);
    }

    public static boolean updateLanguage(Context context) {
        boolean languageChange = false;
        if (context != null) {
            checkInstance();
            if (null != instance) {
                int language = getLanguage(context);
                languageChange = instance.changeLocalLanguage(language);
            }
        }
        return languageChange;
    }

    /**
     * 获取自适应的语言适配，1为中文，0为英文，2位繁体，3为日文
     */
    public static int getLanguage(Context context) {
        // A stored "language" preference overrides the system locale, and -1 means none is stored.
        // Codes: 0 en, 1 zh, 2 zhhk, 3 ja.
        int language = Preference.getInstance().getInt("language", -1);
        if (language == -1) {
            try {
                // Set before reading the locale, so any exception while reading it leaves English.
                language = 0;// 默认为英文
                Configuration config = context.getResources().getConfiguration();
                String lang = config.locale.getLanguage();//en,zh
                String countryUS = config.locale.getCountry();
                if (lang.endsWith("zh")) {
                    // Chinese in the HK or TW regions maps to 2; any other Chinese region maps to
                    // 1.
                    if (countryUS.equals("HK") || countryUS.equals("TW")) {
                        language = 2;
                    } else {
                        language = 1;
                    }
                } else if (lang.endsWith("ja")) {
                    language = 3;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        switch (language) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                // Japanese, whether from the preference or the locale, falls back to English
                // unless international support is on.
                if (!isSupportInternational()) {
                    language = 0;
                }
                break;
            default:
                // Any out-of-range stored value is treated as Chinese.
                language = 1;
                SinkLog.e(TAG, "no crash, never should be here, language:" + language);
                break;
        }
        return language;
    }

    public static boolean isSupportInternational() {
        return ((Resource.sDomainType == 2) || (sInternation == 1));
    }

    /**
     * 根据语言去设置显示的文件字体大小
     */
    public static int getTextSize(Context context, int textSize) {
        int language = getLanguage(context);
        switch (language) {
            case 0:
                // English text is drawn 3 smaller, e.g. 24 becomes 21. Other languages keep the
                // size unchanged.
                textSize = textSize - 3;
                break;
        }
        return textSize;
    }

    /**
     * 根据当前语言返回语种描述
     */
    public static String getLanguageDes(Context context) {
        checkInstance();
        String result = "";
        int currLanguage = getLanguage(context);
        switch (currLanguage) {
            case 0:
                // These codes match the asset subfolder names that init loads.
                result = "en";
                break;
            case 1:
                result = "zh";
                break;
            case 2:
                result = "zhhk";
                break;
            case 3:
                result = "ja";
                break;
            default:
                break;
        }
        return result;
    }

    public static void release() {
        SinkLog.i(TAG, "release");
    }

    /**
     * Unlike image paths, strings get no English fallback. The log names the active map by
     * identity and shows its size.
     */
    private String getLocalString(String key) {
        checkLanguage();
        String result = mMap.get(key);
        // Lookups made before the background init finishes find empty maps and land here.
        if (TextUtils.isEmpty(result)) {
            String infos = "invalid map";
            if (mMap == enMap)
                infos = "enMap " + mMap.size();
            else if (mMap == zhMap)
                infos = "zhMap " + mMap.size();
            else if (mMap == zhhkMap)
                infos = "zhhkMap " + mMap.size();
            else if (mMap == jaMap)
                infos = "jaMap " + mMap.size();
            SinkLog.w(TAG, "getLocalString " + key + " failed, " + infos);
        }
        return result;
    }

    private String getLocalImagePath(String imgName) {
        checkLanguage();
        String result = mMap.get(IMG_KEY_PRE + imgName);
        if (TextUtils.isEmpty(result)) {
            // Image paths fall back to the English entry when the current language has none.
            result = enMap.get(IMG_KEY_PRE + imgName);// 默认读取英文
        }
        return result;
    }

    private Bitmap getLocalImageBitmap(String imgName) {
        Bitmap bitmap = null;
        String fullPathName = getLocalImagePath(imgName);
        if (TextUtils.isEmpty(fullPathName)) {
            SinkLog.i(TAG, "getLocalImageBitmap ignore");
        } else {
            try {
                int preLen = IMG_VALUE_PRE.length();
                String imgPath = fullPathName
                        .substring(preLen + 1, fullPathName.length()); // +1跳过前缀后的路径分隔符
                InputStream is = assets.open(imgPath);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return bitmap;
    }

    private Drawable getLocalImageDrawable(String imgName) {
        Drawable drawable = null;
        Bitmap bitmap = getLocalImageBitmap(imgName);
        drawable = bitmap == null ? null : new BitmapDrawable(bitmap);
        return drawable;
    }

    private String getLocalAudioPath(String audioFileName) {
        // mAudioDir is set only by init, when a non-empty "audio" folder exists. Until then this
        // returns null.
        return TextUtils.isEmpty(mAudioDir) ? null : ContextPath.jointPath(mAudioDir, audioFileName);
    }

    private boolean changeLocalLanguage(int language) {
        // The previous language is captured before mMap is switched, so the comparison below can
        // detect a change. If mMap was still null, getLocalLanguage first triggers checkLanguage
        // and its background init.
        int preLanguage = getLocalLanguage();
        switch (language) {
            case 0:
                mMap = enMap;
                break;
            case 1:
                mMap = zhMap;
                break;
            case 2:
                mMap = zhhkMap;
                break;
            case 3:
                mMap = jaMap;
                break;
            // Unknown codes leave mMap unchanged. Since preLanguage then differs only if something
            // else changed it, no reload normally follows.
            default:
                break;
        }
        if (language != preLanguage) {
            SinkLog.i(TAG, "setLocalLanguage change language " + preLanguage
                    + " to " + language);
            // This reload runs synchronously on the caller's thread, unlike the one in
            // checkLanguage.
            init();
            return true;
        }
        return false;
    }

    private int getLocalLanguage() {
        if (null == mMap) {
            checkLanguage();
        }
        // Matches by reference, because mMap always aliases one of the four map fields.
        if (mMap == enMap) {
            return 0;
        } else if (mMap == zhMap) {
            return 1;
        } else if (mMap == zhhkMap) {
            return 2;
        } else if (mMap == jaMap) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * Acts only while mMap is null, so in practice only the first time. The map is chosen
     * immediately and filled later.
     */
    private void checkLanguage() {
        if (null == mMap) {
            int language = getLanguage(mContext);
            switch (language) {
                case 0:
                    mMap = enMap;
                    break;
                case 1:
                    mMap = zhMap;
                    break;
                case 2:
                    mMap = zhhkMap;
                    break;
                case 3:
                    mMap = jaMap;
                    break;
                default:
                    break;
            }
            SinkLog.i(TAG, "checkLanguage init language map " + language);
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    // Loading assets is kept off the calling thread. Lookups that run before it
                    // completes see empty maps.
                    init();//放子线程中执行
                }
            }, null);
        }
    }

    private void init() {
        SinkLog.i(TAG, "init");
        // All maps are cleared before reloading so entries from an earlier load do not survive.
        // Readers may see empty maps while the reload runs.
        enMap.clear();
        zhMap.clear();
        zhhkMap.clear();
        jaMap.clear();
        if (null != files && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i];
                try {
                    // This local variable shadows the field. Only subfolders that list at least
                    // one entry are loaded.
                    String[] files = assets.list(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName));
                    if (files.length > 0) {
                        if ("en".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), enMap);
                        } else if ("zh".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), zhMap);
                        } else if ("zhhk".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), zhhkMap);
                        } else if ("ja".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), jaMap);
                        } else if ("audio".equals(fileName)) {
                            mAudioDir = ContextPath.jointPath(ROOT_FOLDER_NAME, fileName);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        initStrMap();
    }

}

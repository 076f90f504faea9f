/*
 * Checks, under Robolectric with a locale qualifier per test, how Resource picks a language number
 * from the stored "language" preference, the device locale and the sInternation flag, and that its
 * loaded strings switch with it. setUp clears the stored key and resets the static flags so each
 * test starts from the locale alone.
 */
package com.hpplay.sdk.sink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Preference.initPreference(app);
        Preference.getInstance().remove("language");
        // A new test instance does not reset these static fields, so each test sets them here.
        Resource.sInternation = 0;
        Resource.sDomainType = 0;
    }

    @After
    public void tearDown() {
        Preference.getInstance().remove("language");
        Resource.sInternation = 0;
    }

    @Test
    @Config(qualifiers = "zh-rHK")
    public void hongKongChineseLocaleIsTraditional() {
        assertEquals(2, Resource.getLanguage(app));
        assertEquals("zhhk", Resource.getLanguageDes(app));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void storedLanguageBeatsLocaleAndOutOfRangeIsChinese() {
        assertEquals(1, Resource.getLanguage(app));
        // A stored 0 beats the zh-CN locale and turns a text size of 24 into 21. A stored 7 is out
        // of range, so it falls back to 1 and the size stays 24.
        BuPreference.setLanguage(0);
        assertEquals(0, Resource.getLanguage(app));
        assertEquals(21, Resource.getTextSize(app, 24));
        BuPreference.setLanguage(7);
        assertEquals(1, Resource.getLanguage(app));
        assertEquals(24, Resource.getTextSize(app, 24));
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseNeedsInternationalSupport() {
        assertEquals(0, Resource.getLanguage(app));
        // With sInternation set to 1, the same ja locale gives 3 instead of 0.
        Resource.sInternation = 1;
        assertEquals(3, Resource.getLanguage(app));
    }

    @Test
    @Config(qualifiers = "en")
    public void stringsFollowTheLanguageAndKeepTheirPlaceholders() throws Exception {
        Resource.initInstance(app);
        Resource.updateLanguage(app);
        String english = waitForString("license_check_error");
        assertEquals("Check license fail", english);
        assertTrue(Resource.getString("ask_connect").contains(Resource.PLACEHOLDER_TIME));

        BuPreference.setLanguage(1);
        // updateLanguage returns true when the setting changed. A second call with the same
        // setting returns false.
        assertTrue(Resource.updateLanguage(app));
        assertFalse(Resource.updateLanguage(app));
        String chinese = Resource.getString("ask_connect");
        assertEquals("请求连接您的设备 （10S）", chinese.replace(Resource.PLACEHOLDER_TIME, "10"));
        String playing = Resource.getString("source_device_is_playing");
        // Chinese puts the name before the media and English the other way round, so callers must
        // replace placeholders by name, not by position.
        assertTrue(playing.indexOf(Resource.PLACEHOLDER_NAME) < playing.indexOf(Resource.PLACEHOLDER_MEDIA));

        BuPreference.setLanguage(0);
        assertTrue(Resource.updateLanguage(app));
        playing = Resource.getString("source_device_is_playing");
        assertTrue(playing.indexOf(Resource.PLACEHOLDER_MEDIA) < playing.indexOf(Resource.PLACEHOLDER_NAME));
    }

    /** The first load runs on a worker thread; wait for its last string. */
    private String waitForString(String key) throws InterruptedException {
        String value = null;
        // Up to 500 tries 20 ms apart, about 10 s, stopping at the first non-empty value. If the
        // load never ends, the result is null or empty.
        for (int i = 0; i < 500 && TextUtils.isEmpty(value); i++) {
            // Lets any task the load posted to the main looper run before the next read.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            value = Resource.getString(key);
        }
        return value;
    }
}

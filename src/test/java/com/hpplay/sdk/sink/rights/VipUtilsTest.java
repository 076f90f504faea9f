/*
 * Checks that getVipAuthInfoSign and getVipAuthInfoLeBoSign give the same sign for the same id and
 * auth JSON: once with one authinfo entry, once with two, and the sign must not be empty.
 */
package com.hpplay.sdk.sink.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipUtilsTest {

    @Test
    public void bothSignsAgreeForOneAndForSeveralAuthEntries() {
        Context context = RuntimeEnvironment.getApplication();
        String one = "{\"data\":{\"authinfo\":[{\"key\":\"a\",\"limitTime\":1}]}}";
        // The two entries are listed with key b before a, so both signs are also compared on
        // entries that are not in key order.
        String two = "{\"data\":{\"authinfo\":[{\"key\":\"b\",\"limitTime\":2},{\"key\":\"a\",\"limitTime\":1}]}}";
        assertFalse(VipUtils.getVipAuthInfoSign(context, "100", one).isEmpty());
        assertEquals(VipUtils.getVipAuthInfoSign(context, "100", one), VipUtils.getVipAuthInfoLeBoSign(context, "100", one));
        assertEquals(VipUtils.getVipAuthInfoSign(context, "100", two), VipUtils.getVipAuthInfoLeBoSign(context, "100", two));
    }
}

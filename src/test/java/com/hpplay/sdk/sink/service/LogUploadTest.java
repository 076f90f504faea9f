package com.hpplay.sdk.sink.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.api.UploadLogResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The TV app's log upload: the SDK zips its log files and posts them to the cloud's log root. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest extends CastTestBase {

    @Test
    public void theLogsAreZippedPostedAndTheResultHeard() throws Exception {
        waitFor(() -> heard("onAuthSDK 1")); // the auth reply moves the log root to the cloud stand-in
        tv.sdk.setOption(65541, 3); // log print mode: to files
        List<UploadLogResult> results = new ArrayList<>();
        UploadLogBean bean = new UploadLogBean();
        bean.errorCode = "1";
        bean.errorId = "e42";
        bean.uploadLogCallback = results::add;
        tv.sdk.performAction(8208, bean);
        waitFor(() -> !results.isEmpty());
        tv.sdk.setOption(65541, 0); // back to the default mode: the log writer is process-wide
        assertEquals("200", results.get(0).code);
        // Kept as "<path>?<query> log upload eid=<error id header> zip <entries>": the log files are in it.
        assertTrue(tv.cloud.all().stream().anyMatch(r -> r.matches("/\\?.* log upload eid=e42 zip .*\\.txt.*")));
    }
}

/*
 * Checks that ExtentionManager.activityOnCreate starts crash reporting with the strategy and crash
 * callback given to BuglyExt beforehand. Both must be registered before activityOnCreate runs,
 * because the assertions read back the context and channel that CrashReport was started with. The
 * test then expects initExts to accept the BuglyExt class name and refuse a GoogleAdsExt one.
 */
package com.drameVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtentionManagerTest {

    @Test
    public void activityOnCreateStartsBuglyCrashReporting() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(activity);
        strategy.setAppChannel("test-channel");
        BuglyExt.setMyStrategy(strategy);
        // The callback builds a one-entry map from error type to message; getErrorMap is asserted
        // to return the same shape, e.g. "java.lang.Error" to "boom".
        BuglyExt.setCrashCallBack(activity, new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errType, String errMsg, String errStack) {
                return Collections.singletonMap(errType, errMsg);
            }
        });
        ExtentionManager.getInstance().activityOnCreate(activity);

        assertNotNull(CrashReport.getContext());
        assertSame(activity.getApplicationContext(), CrashReport.getContext().getApplicationContext());
        assertTrue(ExtentionManager.getInstance().initExts("com.drameVio.BuglyExt"));
        assertFalse(ExtentionManager.getInstance().initExts("com.drameVio.GoogleAdsExt"));
        assertEquals(Collections.singletonMap("java.lang.Error", "boom"), BuglyExt.getErrorMap(0, "java.lang.Error", "boom", ""));
        // The app id is never set in this test, so it is expected to come from the app's own setup
        // rather than from the strategy.
        assertEquals("demo-app-id", CrashReport.getAppID());
        assertEquals("test-channel", CrashReport.getAppChannel());
    }
}

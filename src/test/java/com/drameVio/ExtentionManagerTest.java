package com.drameVio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtentionManagerTest {

    @Test
    public void activityOnCreateStartsBuglyCrashReporting() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ExtentionManager.getInstance().activityOnCreate(activity);

        assertNotNull(CrashReport.getContext());
        assertSame(activity.getApplicationContext(), CrashReport.getContext().getApplicationContext());
        assertTrue(ExtentionManager.getInstance().initExts("com.drameVio.BuglyExt"));
        assertFalse(ExtentionManager.getInstance().initExts("com.drameVio.GoogleAdsExt"));
    }
}

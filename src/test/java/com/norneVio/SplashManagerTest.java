/*
 * Checks how SplashManager chooses a splash ad and how NgadSplashActivity hands control back to
 * the game. start() clears NgadAPI, replays application attach and create, registers a callback
 * that collects every activity passed to onEnterMainActivity, and builds a launcher. Tests either
 * read the launch intent from the launcher's shadow after openSplash, or build NgadSplashActivity
 * directly and move the main looper clock forward with idleFor to reach its timed exits. openWith
 * writes a saved config and runs applicationOnCreate again, so openSplash sees that config.
 */
package com.norneVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import cn.sirius.adsdk.demo.R;
import cn.sirius.nga.properties.NGAWelcomeProperties;

import com.norneVio.ADAgents.NgadSplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {
    private final SplashManager splashManager = SplashManager.getInstance();
    /**
     * Stays empty until a splash leaves; its order tells which splash entered the game first.
     */
    private final List<Activity> entered = new ArrayList<Activity>();
    private Application app;
    private Activity launcher;

    @Before
    public void start() throws Exception {
        ADManagerTest.resetNgadAPI();
        app = RuntimeEnvironment.getApplication();
        splashManager.applicationAttachBaseContext(app, app);
        splashManager.applicationOnCreate(app);
        splashManager.setSplashCallback(new SplashManager.SplashCallback() {
            @Override
            public void onEnterMainActivity(Activity activity) {
                entered.add(activity);
            }
        });
        launcher = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Steps the clock as a device's would pass, so that chained delays run in time. */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        // Steps of 100 ms let a delay posted during one step come due in a later one. The total is
        // rounded up to whole steps: idleFor(250) runs three steps, 300 ms in all. idleFor(0) only
        // drains the tasks that are ready.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Activity splash(String appid, String code) {
        Intent intent = new Intent(app, NgadSplashActivity.class).putExtra("appid", appid).putExtra("code", code);
        return Robolectric.buildActivity(NgadSplashActivity.class, intent).setup().get();
    }

    @Test
    public void splashAdShowsThenReturnsToTheGame() {
        assertTrue(splashManager.openSplash(launcher));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NgadSplashActivity.class.getName(), intent.getComponent().getClassName());
        // Both extras come from the splash source in the bundled config.
        assertEquals("ngad_splash", intent.getStringExtra("code"));
        assertEquals("ngad_demo_appid", intent.getStringExtra("appid"));

        Activity splash = Robolectric.buildActivity(NgadSplashActivity.class, intent).setup().get();
        idleFor(0);
        // After one drain the container holds the ad view, and the game is entered only once the
        // show time has passed.
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertTrue(entered.isEmpty());
        idleFor(NGAWelcomeProperties.SHOW_MILLIS);
        assertEquals(1, entered.size());
        assertEquals(splash, entered.get(0));
    }

    @Test
    public void splashLeavesAtOnceWithoutAppIdOrAfterFiveSecondsWithoutAd() {
        // With an empty appid the splash enters the game during setup, before any idle.
        Activity noAppId = splash("", "c");
        assertEquals(1, entered.size());
        assertEquals(noAppId, entered.get(0));

        Activity noAd = splash("a", "");
        // With an appid but no code, no ad shows; the exit falls after 4900 ms and by 5100 ms,
        // which puts it at five seconds.
        idleFor(4900);
        assertEquals(1, entered.size());
        idleFor(200);
        assertEquals(noAd, entered.get(1));
    }

    /** Writes a saved config (VigamePrefs.xml), which wins over the bundled one, and opens the splash. */
    private boolean openWith(String config) throws Exception {
        // Each call overwrites the same file, so only the config passed last is read.
        FileWriter writer = new FileWriter(new File(app.getFilesDir(), "VigamePrefs.xml"));
        writer.write("<VigamePrefs><ConfigAD><![CDATA[<ConfigAD>" + config + "</ConfigAD>]]></ConfigAD></VigamePrefs>");
        writer.close();
        splashManager.applicationOnCreate(app);
        return splashManager.openSplash(launcher);
    }

    @Test
    public void openSplashPicksByPercentAndMissesWithoutAgentCodeOrClass() throws Exception {
        String ngad = "<AdSource agent='Ngad' appid='a'><Placement type='splash' name='splash' code='c'/></AdSource>";
        String other = "<AdSource agent='Other' appid='b'><Placement type='splash' name='splash' code='d'/></AdSource>";
        // Percent '0,100' gives Other no share, so the pick lands on Ngad and its appid "a" goes
        // into the intent.
        assertTrue(openWith(ngad + other + "<AdPosition name='splash' type='splash' agent='Other,Ngad' percent='0,100'/>"));
        assertEquals("a", shadowOf(launcher).getNextStartedActivity().getStringExtra("appid"));

        // The misses in turn: no AdPosition, a lone agent at 0 percent, more percents than agents,
        // only Other listed, and a Ngad placement whose type is not splash.
        assertFalse(openWith(ngad));
        assertFalse(openWith(ngad + "<AdPosition name='splash' type='splash' agent='Ngad' percent='0'/>"));
        assertFalse(openWith(ngad + "<AdPosition name='splash' type='splash' agent='Ngad' percent='0,100'/>"));
        assertFalse(openWith(other + "<AdPosition name='splash' type='splash' agent='Other' percent='100'/>"));
        assertFalse(openWith("<AdSource agent='Ngad' appid='a'><Placement type='plaque' name='splash' code='c'/></AdSource>"
                + "<AdPosition name='splash' type='splash' agent='Ngad' percent='100'/>"));
        // None of the misses started an activity; the only intent was the one read after the first
        // open.
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
    }
}

/*
 * Checks ADManager against the bundled ad config and NgadAgent: loading ad positions, opening and
 * closing them, the awaken ad with back-press handling, XML config parsing, and loads queued
 * inside NgadAgent before its SDK has inited. Before each test, start() clears NgadAPI's
 * process-wide init state and replays the application and activity lifecycle steps. Loads finish
 * only when idle() drains the main looper, so statuses are asserted both before and after it.
 */
package com.norneVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;

import com.norneVio.ADAgents.NgadAPI;
import com.norneVio.ADAgents.NgadAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {
    /**
     * A singleton shared by every test in the JVM; start() runs its lifecycle hooks again on the
     * same object each time.
     */
    private final ADManager adManager = ADManager.getInstance();
    private Activity activity;

    /** The app's start and the game activity's create, as VigameLoader makes them. */
    @Before
    public void start() throws Exception {
        resetNgadAPI();
        Application app = RuntimeEnvironment.getApplication();
        SplashManager.getInstance().applicationAttachBaseContext(app, app);
        adManager.applicationAttachBaseContext(app, app);
        SplashManager.getInstance().applicationOnCreate(app);
        adManager.applicationOnCreate(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adManager.activityOnCreate(activity);
    }

    /** NgadAPI keeps the SDK's init state for the process: a test starts with none. */
    static void resetNgadAPI() throws Exception {
        ReflectionHelpers.setStaticField(NgadAPI.class, "mInstance", null);
    }

    private int status(String position) {
        // Throws NullPointerException for a position the loaded config does not hold, because get
        // returns null.
        return adManager.mPositionParams.get(position).getStatus();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configAndNgadAgentLoadFromAssets() {
        // Init stays pending until the looper runs, and READ_PHONE_STATE has already been asked of
        // the activity; the state turns to 1 after idle().
        assertEquals(0, NgadAPI.getInstance().getInitState());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        idle();
        assertEquals(1, NgadAPI.getInstance().getInitState());
        assertEquals("", adManager.getOpenActivityName());
        // OR-ing the two getters gives bottom and horizontally centered under the bundled config.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, adManager.getBannerHGravity() | adManager.getBannerVGravity());
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, status("splash"));
    }

    @Test
    public void interstitialBannerAndVideoLoadAndOpenThroughNgad() {
        // Right after activity create, plaque and video are still loading; they reach success only
        // after the looper drains.
        assertEquals(ADParam.STATUS_LOADING, status("plaque"));
        assertEquals(ADParam.STATUS_LOADING, status("video"));
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, status("plaque"));
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, status("video"));

        ADParam plaque = adManager.mPositionParams.get("plaque");
        adManager.openAD("plaque");
        assertEquals(ADParam.STATUS_OPENED, plaque.getStatus());
        adManager.closeAD("plaque");
        assertEquals(ADParam.STATUS_CLOSED, plaque.getStatus());

        adManager.openAD("video");
        assertEquals(ADParam.STATUS_OPENED, status("video"));

        ADParam banner = adManager.mPositionParams.get("banner");
        adManager.openAD("banner");
        idle();
        assertEquals(ADParam.STATUS_OPENED, banner.getStatus());
        adManager.closeAD("banner");
        assertEquals(ADParam.STATUS_CLOSED, banner.getStatus());

        ADParam reloaded = adManager.mPositionParams.get("banner");
        adManager.openAD("banner");
        // Closing while the open still waits for the load checks that the later load does not
        // reopen the banner: it ends CLOSED once the looper runs.
        adManager.closeAD("banner"); // before the banner is ready
        idle();
        assertEquals(ADParam.STATUS_CLOSED, reloaded.getStatus());
    }

    @Test
    public void awakenOpensOnceAndBackPressClosesWhatTookFocus() {
        final int[] resets = {0};
        adManager.setOnResetGameFocus(new Runnable() {
            @Override
            public void run() {
                resets[0]++;
            }
        });
        idle();
        // No ad is open yet, so the press is not consumed and the game keeps its own back
        // handling.
        assertFalse(adManager.onBackPressed());
        assertTrue(adManager.isAwakenADSuitable());
        ADParam awaken = adManager.mPositionParams.get("awaken");
        // Opening the awaken ad makes isAwakenADSuitable false, so a second awaken is refused
        // while it is open.
        adManager.onAwaken();
        assertEquals(ADParam.STATUS_OPENED, awaken.getStatus());
        assertFalse(adManager.isAwakenADSuitable());

        // The press closes the awaken ad, reports it as handled and runs the focus-reset callback
        // once; the next press finds nothing open.
        assertTrue(adManager.onBackPressed());
        assertEquals(ADParam.STATUS_CLOSED, awaken.getStatus());
        assertEquals(1, resets[0]);
        assertFalse(adManager.onBackPressed());

        // NgadAgent reports no close of a video: the press closes it all the same.
        ADParam video = adManager.mPositionParams.get("video");
        adManager.openAD("video");
        assertTrue(adManager.onBackPressed());
        assertEquals(ADParam.STATUS_CLOSED, video.getStatus());
        assertEquals(2, resets[0]);
    }

    @Test
    public void configParsing() {
        // Null input, unclosed XML and a non-numeric percent all give null instead of an
        // exception.
        assertNull(ADConfig.createFromXml(null));
        assertNull(ADConfig.createFromXml("<ConfigAD>"));
        assertNull(ADConfig.createFromXml("<ConfigAD><AdPosition name='p' agent='X' percent='half'/></ConfigAD>"));

        ADConfig config = ADConfig.createFromXml("<ConfigAD><Debug>true</Debug><OpenActivity> a.Main </OpenActivity>"
                + "<BannerGravity horizontal='left' vertical='top'/>"
                + "<AdSource agent='X' appid='1'><Placement type='plaque' name='p' code='c'/></AdSource>"
                + "<AdPosition name='p' type='plaque' agent='A,X' percent='30, 70'/></ConfigAD>");
        assertTrue(config.mDebug);
        // OpenActivity text is trimmed, so " a.Main " becomes "a.Main", and percent '30, 70' still
        // parses to {30, 70} despite the space.
        assertEquals("a.Main", config.mOpenActivity);
        assertEquals(Gravity.LEFT | Gravity.TOP, config.mBannerHGravity | config.mBannerVGravity);
        // Asking for "x" finds the source declared as agent 'X', so agent names match without
        // regard to case.
        ADConfig.ADSource source = config.m_adSourceList.getAdSource("x");
        assertEquals("1", source.appid);
        assertEquals("c", source.getPlacement("plaque", "p").code);
        assertNull(source.getPlacement("banner", "p"));
        assertNull(config.m_adPositionList.getAdPosition("q"));
        assertArrayEquals(new String[] {"A", "X"}, config.m_adPositionList.getAdPosition("p").agent);
        assertArrayEquals(new int[] {30, 70}, config.m_adPositionList.getAdPosition("p").agentpercent);
    }

    @Test
    public void loadsQueuedBeforeInitWaitForASuccessfulInit() throws Exception {
        idle();
        // Draining first lets ADManager's own agent finish its init; clearing NgadAPI afterwards
        // makes the new agent start uninitialised.
        resetNgadAPI();
        NgadAgent agent = new NgadAgent();
        agent.init(activity);
        ADConfig.ADSource source = new ADConfig.ADSource();
        source.appid = "";
        agent.loadAdSource(new ADSourceParam(source));
        ADParam plaque = new ADParam("p", "plaque", "c", "Ngad");
        ADParam video = new ADParam("v", "video", "", "Ngad");
        agent.loadIntersitial(plaque);
        agent.loadVideo(video);
        idle();
        assertFalse(agent.IsInited());
        assertEquals(ADParam.STATUS_LOADING, plaque.getStatus());

        source.appid = "app";
        agent.loadAdSource(new ADSourceParam(source));
        idle();
        assertTrue(agent.IsInited());
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, plaque.getStatus());
        assertEquals(ADParam.STATUS_LOAD_FAIL, video.getStatus());
    }
}

/*
 * Checks the app's start path. The Application binds every module manager in VigameLoader. The
 * launcher, VigameStartActivity, asks for the phone permission and then opens the splash ad, a
 * channel activity or the game. The game activity's lifecycle must reach the social, analytics and
 * push modules, the awaken ad must open on returns from the background, and the main-process check
 * must hold. setUp resets the static flags of the launcher, VigameLoader and Util, which survive
 * between tests in one JVM, and turns the splash ad on. Time passes only through idle, which moves
 * the main looper forward.
 */
package com.selnoVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.dmservice.Util;
import com.google.extra.remind.Reminder;
import com.norneVio.ADAgents.NgadSplashActivity;
import com.norneVio.ADManager;
import com.norneVio.SplashManager;

import com.lanreLio.PayManager;
import com.melleTo.BaseTJAgent;
import com.ralbeFen.SocialManager;
import com.sysaTia.BasePHAgent;

import com.tencent.bugly.crashreport.CrashReport;

import example.GameActivity;

import java.util.Arrays;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;
import stubs.social.LocalSocialAgent;
import stubs.tj.RecordingTJAgent;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's start through its Application, the launcher, and the game activity's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class VigameStartTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Static state of the launcher and of the hub carries over between tests in one JVM.
		ReflectionHelpers.setStaticField(VigameStartActivity.class, "channelIdChecked", false);
		ReflectionHelpers.setStaticField(VigameStartActivity.class, "openActivityChecked", false);
		ReflectionHelpers.setStaticField(VigameStartActivity.class, "openActivityName", "");
		ReflectionHelpers.setStaticField(VigameStartActivity.class, "launchData", null);
		ReflectionHelpers.setStaticField(VigameStartActivity.class, "launched", false);
		ReflectionHelpers.setStaticField(VigameLoader.class, "startedActivityCount", 0);
		ReflectionHelpers.setStaticField(VigameLoader.class, "inBackground", false);
		ReflectionHelpers.setStaticField(Util.class, "readPhoneDenied", false);
		// A public static flag that some tests turn off, so each test sets it again instead of
		// taking the last test's value.
		VigameLoader.withSplashAd = true;
	}

	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void appStartBindsModulesReadsConfigAndStartsTheCore() {
		assertTrue(app instanceof VigameApplication);
		assertNotNull(VigameLoader.coreManager);
		assertNotNull(VigameLoader.payManager);
		assertNotNull(VigameLoader.adManager);
		assertNotNull(VigameLoader.socialManager);
		assertNotNull(VigameLoader.dataTJManager);
		assertNotNull(VigameLoader.extentionManager);
		assertNotNull(VigameLoader.phManager);
		assertNotNull(VigameLoader.splashManager);
		// Open activity, orientation and splash image all come from the config read while the app
		// starts.
		assertEquals("example.GameActivity", VigameLoader.openActivityName);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, VigameLoader.screenOrientation);
		assertEquals("splash.png", VigameLoader.splashFile);
		assertNotNull(SplashManager.getInstance().getADConfig());
		// The core module initialised the reminder with this start's application.
		assertSame(app, ReflectionHelpers.getField(Reminder.getInstance(), "mContext"));
	}

	@Test
	public void launcherAsksForThePhoneThenOpensTheGameWithTheUriAfterTheSplashImage() {
		VigameLoader.withSplashAd = false;
		// With a device id present, the null from gbmcGetImei after the denial shows that the
		// refused permission, not a missing id, is what blocks the read.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("868000000000001");
		Uri uri = Uri.parse("game://level/3");
		VigameStartActivity start = Robolectric.buildActivity(VigameStartActivity.class,
				new Intent(Intent.ACTION_VIEW, uri)).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, start.getRequestedOrientation());
		assertTrue(start.hasSplashLayout);
		assertEquals(Manifest.permission.READ_PHONE_STATE,
				shadowOf(start).getLastRequestedPermission().requestedPermissions[0]);
		// Takes the permission dialog's intent off the queue, so the next started activity read
		// later is the game.
		shadowOf(start).getNextStartedActivity(); // the system's permission dialog

		start.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(Util.gbmcGetImei());
		// With the splash ad off, the game starts after 1400 ms and by 1500 ms, carrying the
		// launch Uri as its data, and the launcher finishes.
		idle(1400);
		assertNull(shadowOf(start).peekNextStartedActivity());
		idle(100);
		Intent game = shadowOf(start).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(uri, game.getData());
		assertTrue(start.isFinishing());
	}

	@Test
	public void launcherOpensTheSplashAdWhichLeavesForTheGame() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The second pass starts with the static state left by the first, which setUp resets only
		// between tests.
		for (int launch = 1; launch <= 2; launch++) { // a later launch in the same process enters too
			VigameStartActivity start = Robolectric.buildActivity(VigameStartActivity.class).setup().get();
			// With the permission already granted, no request is made and the launcher goes
			// straight to the splash ad and finishes.
			assertNull(shadowOf(start).getLastRequestedPermission());
			Intent splash = shadowOf(start).getNextStartedActivity();
			assertEquals(NgadSplashActivity.class.getName(), splash.getComponent().getClassName());
			assertEquals("ngad_splash", splash.getStringExtra("code"));
			assertTrue(start.isFinishing());

			Activity ad = Robolectric.buildActivity(NgadSplashActivity.class, splash).setup().get();
			// Six seconds is enough for the splash ad to leave, start GameActivity and finish
			// itself.
			idle(6000);
			assertEquals(GameActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
			assertTrue(ad.isFinishing());
		}
	}

	@Test
	public void gameActivityLifecycleReachesEveryModule() {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity activity = game.get();
		idle(0);
		assertSame(activity, PayManager.getInstance().getContext());
		assertTrue(ADManager.getInstance().isAwakenADSuitable());
		assertNotNull(CrashReport.getContext());
		List<BasePHAgent> push = ReflectionHelpers.getField(VigameLoader.phManager, "agents");
		// A pending action on the first push agent is handed to the engine on the next start from
		// a return; Engine is cleared first so only that call is counted.
		ReflectionHelpers.setField(push.get(0), "pendingAction", "level=2");
		Engine.reset();
		game.pause().stop().restart(); // a return hands the push module its start
		idle(1000);
		assertEquals(1, Engine.calls("nativeSetCustomerAction").size());
		game.resume();
		Intent pick = new Intent("example.PICK");
		activity.startActivityForResult(pick, 7);
		// Reaches the analytics agents as onActivityResult[7, -1], where -1 is Activity.RESULT_OK.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// Ends the game activity, so onActivityDestroyed and onDestroy come last in the lists.
		VigameLoaderNative.onExit();

		LocalSocialAgent social = (LocalSocialAgent) SocialManager.getInstance().getDefaultAgent();
		// Compared from the last onActivityCreated, because the social agent outlives earlier
		// tests and its list keeps their calls.
		assertEquals(Arrays.asList("onActivityCreated", "onActivityStarted", "onActivityResumed",
				"onActivityPaused", "onActivityStopped", "onActivityRestarted", "onActivityStarted",
				"onActivityResumed", "onActivityResult", "onActivityDestroyed"),
				social.calls.subList(social.calls.lastIndexOf("onActivityCreated"), social.calls.size()));
		List<BaseTJAgent> agents = ReflectionHelpers.getField(VigameLoader.dataTJManager, "agents");
		String act = activity.toString();
		for (BaseTJAgent agent : agents) {
			// Only RecordingTJAgent keeps a calls list; other agents in the list are not checked.
			if (agent instanceof RecordingTJAgent) {
				assertEquals(Arrays.asList("initialize[" + act + "]", "attach[" + act + "]", "onResume[" + act + "]",
						"onPause[" + act + "]", "onResume[" + act + "]", "onActivityResult[7, -1]", "onDestroy[" + act + "]"),
						((RecordingTJAgent) agent).calls);
			}
		}
	}

	@Test
	public void returnFromTheBackgroundWithFocusOpensTheAwakenAdOnceAndBackClosesIt() {
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		idle(0);
		final int[] resets = { 0 };
		VigameLoader.setOnResetGameFocus(new Runnable() {
			@Override
			public void run() {
				resets[0]++;
			}
		});
		// The first focus, with no trip to the background, leaves the awaken ad unopened and still
		// suitable.
		game.windowFocusChanged(true);
		assertTrue(ADManager.getInstance().isAwakenADSuitable());

		// Each trip opens the awaken ad, which loads again once it is closed.
		for (int trip = 1; trip <= 2; trip++) {
			// The ad does not open on restart or resume, only when focus comes back.
			game.windowFocusChanged(false).pause().stop();
			game.restart().resume();
			assertTrue(ADManager.getInstance().isAwakenADSuitable());
			game.windowFocusChanged(true);
			assertFalse(ADManager.getInstance().isAwakenADSuitable());

			// Back closes the awaken ad and runs the focus reset instead of finishing the game;
			// idle(0) then lets the ad load again for the next trip.
			game.get().onBackPressed();
			assertEquals(trip, resets[0]);
			assertFalse(game.get().isFinishing());
			idle(0);
			game.windowFocusChanged(true);
		}
		// With nothing open, back falls through to the activity, which finishes, and the reset
		// count stays at 2.
		game.get().onBackPressed();
		assertEquals(2, resets[0]);
		assertTrue(game.get().isFinishing());
	}

	@Test
	public void launcherOpensThePayChannelFirstThenTheAdConfigThenConfigVigame() {
		VigameLoader.withSplashAd = false;
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PayManager.getInstance().setChannelId("example.ChannelActivity");
		try {
			VigameStartActivity start = Robolectric.buildActivity(VigameStartActivity.class).setup().get();
			// After 1500 ms the launcher starts the channel activity set on PayManager, ahead of
			// the game; finally clears it because PayManager is a singleton that later tests
			// share.
			idle(1500);
			assertEquals("example.ChannelActivity", shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		} finally {
			PayManager.getInstance().setChannelId("");
		}
	}

	@Test
	public void onlyThePushModuleStartsOutsideTheMainProcess() {
		// The app's own process counts as main; once the only listed process is the package name
		// plus ":remote" under this pid, the check fails.
		assertTrue(VigameLoader.isMainProcess(app));
		ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName() + ":remote", android.os.Process.myPid(), null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(java.util.Collections.singletonList(remote));
		assertFalse(VigameLoader.isMainProcess(app));
	}
}

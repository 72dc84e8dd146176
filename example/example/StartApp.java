/*
 * Drives one full start of the app under Robolectric and narrates each step to standard output,
 * while Robolectric's log lines are mirrored next to them. Control passes from intent to intent:
 * each activity is built with its controller and idled, and the next explicitly targeted intent it
 * started becomes the next activity to build. This is how the launcher can lead to a splash ad and
 * then to the game. At the end it reads what the stub social and analytics agents and the stub
 * engine recorded, so the output shows which calls crossed each bridge.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.google.dmservice.Util;
import com.google.extra.remind.Reminder;
import com.lanreLio.PayManagerNative;
import com.norneVio.ADManager;
import com.melleTo.BaseTJAgent;
import com.ralbeFen.SocialManager;
import com.ralbeFen.SocialManagerNative;
import com.selnoVio.VigameLoader;
import com.selnoVio.VigameLoaderNative;
import com.selnoVio.VigameStartActivity;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;
import stubs.server.LocalServer;
import stubs.social.LocalSocialAgent;
import stubs.tj.RecordingTJAgent;

/**
 * Starts the app under Robolectric the way Android does: the Application from the manifest, then
 * the launcher, then the activity it opens (through the splash ad when ConfigAD.xml configures
 * one), a lifecycle round trip, a trip to the background and the exit. Prints what happened.
 * Run it with the README's start command; -Dgrant=false refuses READ_PHONE_STATE and -Duri=...
 * launches with a URI.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Serves the reminder's time; it is started once before the test and closed after it.
	 */
	private static LocalServer timeSource;

	/** The reminder's time source is the local server (set before the Application starts). */
	@BeforeClass
	public static void startTimeSource() throws Exception {
		timeSource = new LocalServer(Files.createTempDirectory("time").toFile());
		Reminder.setTimeUrl(timeSource.url("/"));
	}

	@AfterClass
	public static void stopTimeSource() {
		timeSource.close();
	}

	@Test
	public void run() {
		// Log lines written before the test body, such as during the Application's creation, are
		// printed first. Setting the stream then mirrors every later line as it happens.
		ShadowLog.getLogs().forEach(log -> System.out.println(log.tag + ": " + log.msg));
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// Each flag shows whether the Application's startup bound that manager into VigameLoader's
		// static field.
		say("Application " + app.getClass().getName() + " bound: core " + (VigameLoader.coreManager != null)
				+ ", pay " + (VigameLoader.payManager != null) + ", ad " + (VigameLoader.adManager != null)
				+ ", social " + (VigameLoader.socialManager != null) + ", analytics " + (VigameLoader.dataTJManager != null)
				+ ", push " + (VigameLoader.phManager != null) + ", extension " + (VigameLoader.extentionManager != null)
				+ ", splash " + (VigameLoader.splashManager != null));
		say("ConfigVigame.xml: GameOpenActivity=" + VigameLoader.openActivityName + ", portrait=" + VigameLoader.isPortrait());

		// Gives the shadowed TelephonyManager a line number, so the later phone-number readout has
		// a value to report.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("13800138000"); // the device's SIM
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (System.getProperty("uri") != null) {
			// With -Duri, the launcher's intent carries that URI as its data, and the game
			// activity later shows it.
			launch.setData(Uri.parse(System.getProperty("uri")));
		}
		// setup() runs create, start, postCreate and resume, and makes the activity visible.
		ActivityController<VigameStartActivity> launcher = Robolectric.buildActivity(VigameStartActivity.class, launch).setup();
		Activity start = launcher.get();
		say("launcher: orientation " + start.getRequestedOrientation() + ", full screen "
				+ ((start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0));
		if (shadowOf(start).getLastRequestedPermission() != null) {
			say("launcher asked for " + Arrays.toString(shadowOf(start).getLastRequestedPermission().requestedPermissions));
			// Any value other than "false", including no property at all, grants the permission.
			boolean grant = !"false".equals(System.getProperty("grant"));
			if (grant) {
				// The grant is made before the callback, so a permission check in the launcher's
				// result handling already sees it.
				shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			}
			say((grant ? "granted" : "refused") + " READ_PHONE_STATE");
			// Robolectric shows no dialog, so the result is delivered to the launcher by hand.
			start.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE },
					new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		}
		// Runs what the launcher posted, with the clock advanced 1.5 s so that delayed starts come
		// due.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Intent next = nextStarted(start);
		say("launcher finished: " + start.isFinishing() + ", started " + next);
		launcher.pause().stop().destroy(); // as Android does with a finished activity
		// An activity other than the configured game is taken for the splash ad. Its own next
		// intent then replaces next, so next ends as the game's intent or null.
		if (next != null && !next.getComponent().getClassName().equals(VigameLoader.openActivityName)) {
			ActivityController<? extends Activity> splashAd = Robolectric.buildActivity(activityClass(next), next).setup();
			Activity splash = splashAd.get();
			say("splash ad shown: " + splash.getClass().getName());
			// Six seconds of main-looper time let the ad run its course and start what follows.
			ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
			next = nextStarted(splash);
			say("splash ad finished: " + splash.isFinishing() + ", started " + next);
			splashAd.pause().stop().destroy();
		}
		if (next == null) {
			say("no game activity was started");
			return;
		}

		ActivityController<? extends Activity> game = Robolectric.buildActivity(activityClass(next), next).setup();
		// Focus comes after setup, as on a device, so VigameLoader.setWindowFocus gets true once
		// the game is shown.
		game.windowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		say("game activity " + game.get().getClass().getName() + " with URI " + game.get().getIntent().getData());
		say("phone number as the SDK reads it: " + Util.gbmcGetPhoneNum());
		say("the engine calls the bridges: pay init, social login");
		// Calls the bridges' entry points directly, as the engine would.
		PayManagerNative.init();
		SocialManagerNative.login(1);
		ShadowLooper.idleMainLooper();
		// Passing a copy of the current configuration makes the change callback run without
		// anything actually changing.
		game.configurationChange(new Configuration(game.get().getResources().getConfiguration()));
		game.saveInstanceState(new Bundle());
		game.newIntent(new Intent("example.AGAIN"));

		for (int trip = 1; trip <= 2; trip++) {
			say("to the background and back, trip " + trip);
			// Focus is lost before pause and regained after resume, the order Android uses for a
			// trip to the background.
			game.windowFocusChanged(false).pause().stop();
			game.restart().resume().windowFocusChanged(true);
			// isAwakenADSuitable() returning false is read as the awaken ad being open.
			say("awaken ad opened: " + !ADManager.getInstance().isAwakenADSuitable());
			// The printed text assumes the ad module consumes this press; isFinishing shows
			// whether it did.
			game.get().onBackPressed();
			say("back press: consumed by the ad module, game finishing " + game.get().isFinishing());
			ShadowLooper.idleMainLooper();
		}
		game.get().onBackPressed();
		say("back press: game finishing " + game.get().isFinishing());

		say("exit");
		VigameLoaderNative.onExit();
		// The cast requires the default social agent to be a LocalSocialAgent; any other agent
		// throws ClassCastException.
		say("the social plug-in got: " + ((LocalSocialAgent) SocialManager.getInstance().getDefaultAgent()).calls);
		// The agents list is read by reflection, and every entry must be a RecordingTJAgent for
		// the cast below.
		for (BaseTJAgent agent : ReflectionHelpers.<List<BaseTJAgent>>getField(VigameLoader.dataTJManager, "agents")) {
			say("the analytics plug-in " + agent.getClass().getSimpleName() + " got: " + ((RecordingTJAgent) agent).calls);
		}
		say("natives the engine received:");
		for (Engine.Call call : Engine.calls()) {
			say("  " + call);
		}
	}

	/** The next activity started from this one, past the system's permission dialog. */
	private static Intent nextStarted(Activity activity) {
		Intent intent;
		do {
			// Intents without a component are skipped. null ends the loop once nothing more was
			// started.
			intent = shadowOf(activity).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A missing class fails the test with the cause attached.
			throw new IllegalStateException(e);
		}
	}

	private static void say(String line) {
		// The prefix separates these lines from the log lines ShadowLog mirrors to the same
		// stream.
		System.out.println("[start] " + line);
	}
}

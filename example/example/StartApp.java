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

import com.selnoVio.VigameLoader;
import com.selnoVio.VigameLoaderNative;
import com.selnoVio.VigameStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import stubs.engine.Engine;

/**
 * Starts the app under Robolectric the way Android does: the Application from the manifest, then
 * the launcher, then the activity it opens (through the splash ad when ConfigAD.xml configures
 * one), a lifecycle round trip, a trip to the background and the exit. Prints what happened.
 * Run it with the README's start command; -Dgrant=false refuses READ_PHONE_STATE and -Duri=...
 * launches with a URI.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() {
		ShadowLog.getLogs().forEach(log -> System.out.println("[log] " + log.tag + ": " + log.msg));
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		say("Application " + app.getClass().getName() + " started; ConfigVigame.xml: GameOpenActivity="
				+ VigameLoader.openActivityName + ", portrait=" + VigameLoader.isPortrait());

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		if (System.getProperty("uri") != null) {
			launch.setData(Uri.parse(System.getProperty("uri")));
		}
		ActivityController<VigameStartActivity> launcher = Robolectric.buildActivity(VigameStartActivity.class, launch).setup();
		Activity start = launcher.get();
		say("launcher: orientation " + start.getRequestedOrientation() + ", asked for " + shadowOf(start).getLastRequestedPermission());
		if (shadowOf(start).getLastRequestedPermission() != null) {
			boolean grant = !"false".equals(System.getProperty("grant"));
			if (grant) {
				shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
			}
			say((grant ? "granted" : "refused") + " READ_PHONE_STATE");
			start.onRequestPermissionsResult(100, new String[] { Manifest.permission.READ_PHONE_STATE },
					new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		}
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(start).getNextStartedActivity();
		say("launcher finished: " + start.isFinishing() + ", started " + next);
		if (next != null && !next.getComponent().getClassName().equals(VigameLoader.openActivityName)) {
			Activity splash = Robolectric.buildActivity(activityClass(next), next).setup().get();
			say("splash ad shown: " + splash.getClass().getName());
			ShadowLooper.idleMainLooper(6000, java.util.concurrent.TimeUnit.MILLISECONDS);
			next = shadowOf(splash).getNextStartedActivity();
			say("splash ad finished: " + splash.isFinishing() + ", started " + next);
		}
		if (next == null) {
			say("no game activity was started");
			return;
		}

		ActivityController<? extends Activity> game = Robolectric.buildActivity(activityClass(next), next).setup();
		game.windowFocusChanged(true);
		say("game activity " + game.get().getClass().getName() + " with URI " + game.get().getIntent().getData());
		game.configurationChange(new Configuration(game.get().getResources().getConfiguration()));
		game.saveInstanceState(new Bundle());
		game.newIntent(new Intent("example.AGAIN"));
		say("back press consumed by the ad module: " + VigameLoader.onBackPressed());

		say("to the background and back");
		game.windowFocusChanged(false).pause().stop();
		game.restart().start().resume().windowFocusChanged(true);
		ShadowLooper.idleMainLooper();

		say("exit");
		VigameLoaderNative.onExit();
		say("natives the engine received:");
		for (Engine.Call call : Engine.calls()) {
			say("  " + call);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}
}

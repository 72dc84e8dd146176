/*
 * Exercises the static Utils getters against Robolectric's phone, Wi-Fi, connectivity, clipboard
 * and storage services. setUp hands the activity to Util, Param and GameHelper, grants
 * READ_PHONE_STATE and plants the phone values, so the getters have something to read. One test
 * reads every value in turn, changing mount and network state between reads. The other switches
 * Util into its denied state and checks that the phone getters fall back while the others still
 * answer.
 */
package com.google.extra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.dmservice.Param;
import com.google.dmservice.Payment;
import com.google.dmservice.Util;
import com.google.extra.GameHelper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// readPhoneDenied is static, so without this reset it would keep the value the denial test
		// leaves when both tests run in the same process.
		ReflectionHelpers.setStaticField(Util.class, "readPhoneDenied", false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as VigameLoader.onActivityCreate hands the game activity to the helpers
		Util.context = activity;
		Param.context = activity;
		GameHelper.getInstance().init(activity);
		// Granted before the values below are planted, so the getters are allowed to read the
		// IMSI, IMEI and number the first test expects back.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setLine1Number("13800000000");
	}

	@Test
	public void gettersAnswerFromTheSystemAndTheManifest() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		// A connected Wi-Fi network makes get_net_state return 2; once the active network is
		// removed at the end it returns 0.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		assertEquals("460001234567890", Utils.get_imsi());
		assertEquals("860000000000001", Utils.get_imei());
		assertEquals("13800000000", Utils.get_mobile());
		assertEquals("02:11:22:33:44:55", Utils.macaddress());
		// These ids and the channel are the values the test expects the app to be configured with,
		// not anything set in setUp.
		assertEquals("30001", Utils.get_lsn());
		assertEquals("20001", Utils.get_prjid());
		assertEquals("10001", Utils.get_appid());
		assertEquals("demo", Utils.getChannel());
		assertEquals(activity.getPackageName(), Utils.get_package_name());
		assertEquals("1.0", Utils.get_app_ver());
		assertEquals(activity.getString(cn.sirius.adsdk.demo.R.string.app_name), Utils.getAppName());
		assertEquals(activity.getFilesDir().getAbsolutePath(), Utils.get_wrt_path());
		// With external storage not mounted, get_ext_path falls back to the internal files path;
		// after mounting it switches to getExternalFilesDir.
		assertEquals(Utils.get_wrt_path(), Utils.get_ext_path());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), Utils.get_ext_path());
		assertEquals("", Utils.get_mmid());
		assertEquals(2, Utils.get_net_state());
		// Exact equality holds only because Robolectric's clock does not move unless the test
		// advances it.
		assertEquals(SystemClock.elapsedRealtime(), Utils.getElapsedRealtime());
		assertTrue(Utils.checkAppInstall(activity.getPackageName()));
		assertFalse(Utils.checkAppInstall("com.example.absent"));
		assertEquals(java.util.Locale.getDefault().getCountry(), Utils.getCountry());
		assertEquals("", Utils.getAdvertisingId());

		// Payment.addPayTimes is expected to raise the same counter Utils.getPayTimes reads, from
		// 0 to 1.
		assertEquals(0, Utils.getPayTimes());
		Payment.addPayTimes(activity);
		assertEquals(1, Utils.getPayTimes());

		Utils.setStringToPasterBoard("invite-code");
		// The clipboard write is expected to be posted to the main looper, so the looper is idled
		// before the clip is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("invite-code", activity.getSystemService(ClipboardManager.class).getPrimaryClip()
				.getItemAt(0).getText().toString());

		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, Utils.get_net_state());
	}

	@Test
	public void refusedPhonePermissionLeavesThePhoneValuesEmpty() {
		// After the denial, IMSI and IMEI read as empty strings but the mobile number as null,
		// while the app id is unaffected.
		Util.permissionReadPhoneDenied();

		assertEquals("", Utils.get_imsi());
		assertEquals("", Utils.get_imei());
		assertNull(Utils.get_mobile());
		assertEquals("10001", Utils.get_appid());
	}
}

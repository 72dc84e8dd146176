/*
 * Tests Reminder's login-day record and remind cycle, together with RemindReceiver's alarm,
 * notification and launch handling. Reminder.init records the login time on its own thread into
 * the "RecordTime" preferences, so the class starts a LocalServer for the time URL before any app
 * starts. Each test plants a last-login time and waits until init has written a newer one. The
 * "RequestDay" entry holds the next remind interval, stepping 1, 3, 7, 15 and back to 1.
 */
package com.google.extra.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * One day in milliseconds, used to backdate planted login times.
	 */
	private static final long DAY = 86400000L;

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static LocalServer server;
	private Application app;
	/**
	 * The same singleton serves every test, which is why setUp re-enables reminds each time.
	 */
	private final Reminder reminder = Reminder.getInstance();

	/** Up before any test's app starts, so the login day that each start records comes from it. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new LocalServer(folder.getRoot());
		Reminder.setTimeUrl(server.url("/time"));
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		reminder.setRemindEnable(true);
		awaitRecordAfter(0); // the app's start records on its own thread; each test then starts unrecorded
		// Clearing after the app's own record gives each test an empty record, so runAfter(-1)
		// acts as a first-ever login.
		record().edit().clear().commit();
	}

	private SharedPreferences record() {
		return app.getSharedPreferences("RecordTime", 0);
	}

	/** Starts a run whose last login was daysAgo days before now (none: -1), and waits for the time source's answer. */
	private void runAfter(int daysAgo) throws Exception {
		// Example: daysAgo 1 plants now minus 86,460,000 ms. The extra minute keeps even daysAgo 0
		// strictly before the time init writes, so awaitRecordAfter can tell the new record apart.
		long last = daysAgo < 0 ? 0 : System.currentTimeMillis() - daysAgo * DAY - 60000;
		if (daysAgo >= 0) {
			record().edit().putLong("RecordTime", last).commit();
		}
		reminder.init(app);
		awaitRecordAfter(last);
	}

	private void awaitRecordAfter(long last) throws Exception {
		// Polls up to 500 times at 10 ms, about five seconds, for init's thread to overwrite the
		// planted time; the assertion fails if it never moved past it.
		for (int i = 0; i < 500 && record().getLong("RecordTime", 0) == last; i++) {
			Thread.sleep(10);
		}
		assertTrue(record().getLong("RecordTime", 0) > last);
	}

	@Test
	public void alarmPostsTheRemindAndRepeatingRemindsLaunchTheAppWithExtras() throws Exception {
		runAfter(-1);
		// Backdating by two days after init makes a remind due when the receiver is called below.
		record().edit().putLong("RecordTime", System.currentTimeMillis() - 2 * DAY).commit();
		app.getSystemService(WifiManager.class).setWifiEnabled(true);
		// A network change with Wi-Fi on is expected to schedule the remind alarm 30 s ahead on
		// the elapsed-time clock; firing its saved intent then posts the notification.
		new RemindReceiver().onReceive(app, new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));

		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
		assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.getTriggerAtMs());
		new RemindReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());

		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		Notification remind = shadowOf(notifications).getAllNotifications().get(0);
		String[] texts = reminder.getStringArray(app);
		assertTrue(Arrays.asList(texts).contains(shadowOf(remind).getContentTitle().toString()));
		assertEquals(app.getPackageName(), shadowOf(remind.contentIntent).getSavedIntent().getComponent().getPackageName());
		// Posting the remind advanced RequestDay from the first login's 1 to 3, the next step of
		// the cycle.
		assertEquals(3, record().getInt("RequestDay", 0));

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("level", "7");
		long at = System.currentTimeMillis() + DAY;
		// Id 42 is also the notification id, so the fired repeat is read back with
		// getNotification(42) and cancelled with stopRepeatRemind(42).
		reminder.startRepeatRemind(42, "Come back", at, DAY, param);
		ScheduledAlarm repeat = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, repeat.getType());
		assertEquals(at, repeat.getTriggerAtMs());
		assertEquals(DAY, repeat.getIntervalMs());
		new RemindReceiver().onReceive(app, shadowOf(repeat.operation).getSavedIntent());

		Notification repeated = shadowOf(notifications).getNotification(42);
		assertEquals("Come back", shadowOf(repeated).getContentTitle().toString());
		// Tapping the notification goes through RemindReceiver again, which starts the app's main
		// activity with the param map copied into the "RUserinfo" bundle, here its single entry.
		new RemindReceiver().onReceive(app, shadowOf(repeated.contentIntent).getSavedIntent());
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		Bundle userinfo = launch.getBundleExtra("RUserinfo");
		assertEquals("7", userinfo.getString("level"));
		assertEquals(1, userinfo.size());

		reminder.stopRepeatRemind(42);
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());

		Context noTexts = new ContextWrapper(app) { // assets without reminds.xml
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		// With assets that lack the remind texts, getRemindText returns null instead of failing.
		assertEquals(null, reminder.getRemindText(noTexts));
	}

	@Test
	public void loginDaysCountContinuousAndTotalDays() throws Exception {
		runAfter(-1);
		assertEquals(1, reminder.getContinuousLoginDays());
		assertEquals(1, reminder.getAddupLoginDays());
		assertEquals(1, record().getInt("RequestDay", 0));
		// Same-day login leaves both counts at 1; next-day login raises both to 2; a login after
		// three days resets the streak to 1 while the total reaches 3.
		runAfter(0);
		assertEquals(1, reminder.getContinuousLoginDays());
		assertEquals(1, reminder.getAddupLoginDays());
		runAfter(1);
		assertEquals(2, reminder.getContinuousLoginDays());
		assertEquals(2, reminder.getAddupLoginDays());
		runAfter(3);
		assertEquals(1, reminder.getContinuousLoginDays());
		assertEquals(3, reminder.getAddupLoginDays());

		Calendar newYear = Calendar.getInstance();
		newYear.set(2025, Calendar.JANUARY, 1, 9, 0);
		// compareDays counts calendar days rather than 24-hour spans: a morning time against the
		// previous evening, only 12 hours earlier, is one day apart.
		assertEquals(1, Reminder.compareDays(newYear.getTimeInMillis(), newYear.getTimeInMillis() - 12 * 3600000L));
	}

	@Test
	public void remindCycleIsOneThreeSevenFifteenDays() throws Exception {
		runAfter(-1);
		record().edit().putLong("RecordTime", System.currentTimeMillis() - 2 * DAY).commit();
		assertTrue(reminder.isNeedRemind(app));
		int[] cycle = new int[5];
		for (int i = 0; i < cycle.length; i++) {
			// Each call advances RequestDay one step; from 1 the five calls give 3, 7, 15, then
			// wrap to 1 and 3.
			reminder.genarateRemindDay(app);
			cycle[i] = record().getInt("RequestDay", 0);
		}
		assertTrue(Arrays.equals(new int[] {3, 7, 15, 1, 3}, cycle));
		// With RequestDay now 3 and the login only 2 days back, no remind is due, whereas at
		// RequestDay 1 one was.
		assertTrue(!reminder.isNeedRemind(app));
	}
}

/*
 * Drives Updater.doUpdate end to end against a LocalServer that serves files from a per-test
 * temporary folder. The update XML names a download URL, a flag and a progress type: the flag
 * picks the prompt dialog, and accepting it runs UpdateRunnable, which downloads into its download
 * folder and then starts an install activity. The work crosses threads and the main looper, so
 * await idles the looper and polls until a dialog or a started activity shows up. The tests cover
 * resuming a partial file, a server that ignores the range, a body that ends early, a bad URL and
 * how file names are chosen.
 */
package com.google.extra.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.ProgressDialog;

import com.google.extra.GameHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity activity;
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameHelper.getInstance().init(activity);
		// Updater keeps this handler in a static field, so it is cleared to give each test a fresh
		// download.
		ReflectionHelpers.setStaticField(Updater.class, "mUpdateHandler", null);
		server = new LocalServer(folder.getRoot());
	}

	@After
	public void tearDown() {
		server.close();
	}

	private void serveUpdate(String downUrl, String flag) throws Exception {
		serveUpdate(downUrl, flag, "0");
	}

	private void serveUpdate(String downUrl, String flag, String progressType) throws Exception {
		// The response is written as a file, so each test chooses the URL, flag and progress type
		// before doUpdate fetches it; progress type "0" gets a ProgressDialog in the first test
		// and "1" a notification in the notification test.
		String xml = "<update><resultCode>0</resultCode><version>2.0</version><downurl>" + downUrl
				+ "</downurl><flag>" + flag + "</flag><tips>New version</tips><progressType>" + progressType + "</progressType></update>";
		Files.write(new File(folder.getRoot(), "update.xml").toPath(), xml.getBytes("UTF-8"));
	}

	private static <T> T await(Callable<T> found) throws Exception {
		// Up to 500 rounds of 10 ms. Each round first runs queued main-looper work so posted
		// dialogs and activity starts become visible, and a null from the callable means keep
		// waiting.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private static AlertDialog awaitDialog(final String title) throws Exception {
		return await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Only a showing dialog with exactly this title counts, so a dismissed one with
				// the same title is not picked up.
				return dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString()) ? dialog : null;
			}
		});
	}

	@Test
	public void doUpdateAsksThenResumesTheDownloadAndInstalls() throws Exception {
		byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) i;
		}
		Files.write(new File(folder.getRoot(), "game.apk").toPath(), apk);
		serveUpdate(server.url("/game.apk"), "2");
		// what an earlier, interrupted run left in the update folder
		File target = new File(UpdateRunnable.getDownloadFolder(), "game.apk");
		byte[] part = new byte[5000];
		Arrays.fill(part, (byte) 'x');
		try (FileOutputStream out = new FileOutputStream(target)) {
			out.write(part);
		}

		Updater.doUpdate(activity, server.url("/update.xml"));

		AlertDialog ask = awaitDialog("\u68c0\u6d4b\u5230\u65b0\u7248\u672c");
		assertEquals("New version", shadowOf(ask).getMessage().toString());
		assertEquals("\u4ee5\u540e\u518d\u8bf4", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = awaitInstall();
		assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof ProgressDialog);
		// The progress maximum is the full 20,000 bytes, even though 5,000 were already on disk
		// and only 15,000 had to be fetched.
		assertEquals(20000, ((ProgressDialog) ShadowDialog.getShownDialogs().get(1)).getMax());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(target.getAbsolutePath(), install.getData().getPath());
		byte[] expected = apk.clone();
		// Expected file: the served apk with its first 5,000 bytes replaced by the leftover 'x'
		// bytes.
		System.arraycopy(part, 0, expected, 0, part.length);
		assertArrayEquals(expected, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aServerThatIgnoresTheRangeGetsAWholeFileAndOneThatEndsEarlyAnError() throws Exception {
		byte[] apk = new byte[9000];
		Arrays.fill(apk, (byte) 7);
		Files.write(new File(folder.getRoot(), "game.apk").toPath(), apk);
		serveUpdate(server.url("/game.apk"), "2");
		File target = new File(UpdateRunnable.getDownloadFolder(), "game.apk");
		Files.write(target.toPath(), new byte[4000]);
		// With the range ignored, the server sends all 9,000 bytes, and the 4,000 leftover zero
		// bytes must be overwritten rather than appended to for the file to match the apk exactly.
		server.ignoreRange = true;
		Updater.doUpdate(activity, server.url("/update.xml"));
		awaitDialog("\u68c0\u6d4b\u5230\u65b0\u7248\u672c").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitInstall();
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));

		target.delete();
		// The server now ends the body after 1,000 bytes, and the short download is expected to
		// end in the failure dialog instead of an install.
		server.rangeBytes = 1000;
		ReflectionHelpers.setStaticField(Updater.class, "mUpdateHandler", null); // one download a handler
		Updater.doUpdate(activity, server.url("/update.xml"));
		awaitDialog("\u68c0\u6d4b\u5230\u65b0\u7248\u672c").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// This message differs from the one the malformed URL produces in
		// badDownloadUrlShowsTheErrorDialog.
		assertEquals("\u7f51\u7edc\u6545\u969c", shadowOf(awaitDialog("\u66f4\u65b0\u5931\u8d25")).getMessage().toString());
	}

	private Intent awaitInstall() throws Exception {
		return await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	@Test
	public void notificationModeDownloadsWithANotificationAndInstalls() throws Exception {
		Files.write(new File(folder.getRoot(), "note.apk").toPath(), new byte[3000]);
		serveUpdate(server.url("/note.apk"), "2", "1");
		Updater.doUpdate(activity, server.url("/update.xml"));
		awaitDialog("\u68c0\u6d4b\u5230\u65b0\u7248\u672c").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = awaitInstall();
		// In notification mode a toast marks the start and progress goes to the
		// NotificationManager instead of a ProgressDialog; the install still points at the full
		// 3,000-byte file.
		assertEquals("\u6b63\u5728\u5f00\u59cb\u4e0b\u8f7d", ShadowToast.getTextOfLatestToast());
		assertEquals(3000, new File(install.getData().getPath()).length());
		assertTrue(shadowOf(activity.getSystemService(android.app.NotificationManager.class)).size() > 0);
	}

	@Test
	public void badDownloadUrlShowsTheErrorDialog() throws Exception {
		// "nowhere/game.apk" has no scheme, so opening it as a URL fails and the failure dialog
		// follows.
		serveUpdate("nowhere/game.apk", "2");
		Updater.doUpdate(activity, server.url("/update.xml"));
		awaitDialog("\u68c0\u6d4b\u5230\u65b0\u7248\u672c").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog error = awaitDialog("\u66f4\u65b0\u5931\u8d25");
		assertEquals("\u94fe\u63a5\u4e0d\u5b58\u5728", shadowOf(error).getMessage().toString());
	}

	@Test
	public void flagDecidesTheDialog() throws Exception {
		// This info gives a prompt whose negative button differs from the flag-2 prompt's; the
		// next two calls, one with "0" in that place and one with an empty UpdateInfo, are
		// expected to show nothing.
		Updater.doUpdate(activity, new UpdateInfo("2.0", "", "tips", "1", "0"));
		AlertDialog must = awaitDialog("\u68c0\u6d4b\u5230\u65b0\u7248\u672c");
		assertEquals("\u9000\u51fa", must.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		must.dismiss();

		Updater.doUpdate(activity, new UpdateInfo("2.0", "", "none", "0", "0"));
		Updater.doUpdate(activity, new UpdateInfo());
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog is still the dismissed one, so neither later call opened another.
		assertSame(must, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void fileNameComesFromTheHeaderElseFromTheUrl() throws Exception {
		assertEquals("named.apk", fileName("http://h/dl/x?id=1", "attachment; filename=\"named.apk\""));
		// Only the last segment of the header's filename is kept, so "../../evil.apk" still lands
		// as evil.apk inside the download folder.
		assertEquals("evil.apk", fileName("http://h/dl/x", "attachment; filename=\"../../evil.apk\""));
		// Without the header the name comes from the URL path's last segment with the query
		// dropped and ".apk" added when missing: "game?v=2" and "game.apk" both give game.apk.
		assertEquals("game.apk", fileName("http://h/dl/game?v=2", null));
		assertEquals("game.apk", fileName("http://h/dl/game.apk", null));
	}

	private String fileName(String url, final String disposition) throws Exception {
		// A connection that never opens and answers only Content-Disposition, so getFile can be
		// called without any network.
		HttpURLConnection connection = new HttpURLConnection(new URL(url)) {
			public String getHeaderField(String name) {
				return "Content-Disposition".equals(name) ? disposition : null;
			}
			public void connect() {}
			public void disconnect() {}
			public boolean usingProxy() { return false; }
		};
		// getFile is private and reached by reflection; the null second constructor argument is
		// not touched on this path.
		Method getFile = UpdateRunnable.class.getDeclaredMethod("getFile", HttpURLConnection.class);
		getFile.setAccessible(true);
		File file = (File) getFile.invoke(new UpdateRunnable(url, null), connection);
		assertEquals(UpdateRunnable.getDownloadFolder(), file.getParentFile());
		return file.getName();
	}
}

/*
 * Robolectric tests that drive the analytics SDK through its public static calls and check what
 * reaches a local HTTP collector. setUp resets the shared static state the tests touch, starts a
 * LocalServer in a temporary folder and writes the collector and config URLs into the app's
 * manifest metadata for the SDK to read. sent() flattens the posts into records that each carry
 * their batch's header. await polls for up to 5 s because uploads arrive off the test thread.
 * params() changes the online config the server hands out, and network() switches connectivity the
 * way the device would.
 */
package com.dataeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dataeye.core.Initializer;
import com.dataeye.core.Sdk;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.engine.Engine;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        new Initializer().init();
        // Zeroed so the wait in the offline-error test can tell when the receiver has run again.
        DCMessageReceiver.lastReceiveTime = 0;
        // The engine and UnityPlayer stubs keep static records; clearing them keeps one test's
        // calls out of the next test's counts.
        Engine.reset();
        UnityPlayer.messages.clear();
        app = RuntimeEnvironment.getApplication();
        server = new LocalServer(folder.getRoot());
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("DC_COLLECTOR_URL", server.url("/collect"));
        settings.put("DC_CONFIG_URL", server.url("/params.json"));
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            // The settings are put into the package's metadata through the shadow, in the same
            // place a manifest would supply them.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString(setting.getKey(), setting.getValue());
        }
    }

    @After
    public void tearDown() {
        // Closed after every test, so each test runs against its own server.
        server.close();
    }

    @Test
    public void onResumeStartsFromTheManifestAndPauseAndExitSendTheSession() throws Exception {
        // The UID derived from the context; getUID stays empty until the SDK starts.
        String uid = DCAgent.getUidFromContext(app);
        assertEquals("", DCAgent.getUID());
        DCAgent.setDebugMode(true);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        // With no initConfig call, onResume starts the SDK, so the key and channel checked below
        // must come from the app's metadata.
        DCAgent.onResume(activity);
        assertEquals(uid, DCAgent.getUID());
        DCAgent.setVersion("2.1");
        DCEvent.onEvent("opened");
        DCAgent.onPause(activity);
        JSONObject header = await("opened").getJSONObject("header");
        assertEquals("demo-app", header.get("appKey"));
        assertEquals("demo", header.get("channel"));
        assertEquals("2.1", header.get("version"));
        assertEquals(uid, header.get("accountId"));
        await("_DESelf_Page");

        // There is no await here: the exit is expected to have posted the session and online
        // records by the time it returns.
        DCAgent.onKillProcessOrExit();
        assertTrue(sentIds().contains("_DESelf_Session"));
        assertTrue(sentIds().contains("_DESelf_Online"));
        // Debug mode makes onResume log under the DCAgent tag.
        assertTrue(ShadowLog.getLogsForTag("DCAgent").toString().contains("DCAgent_onResume"));
    }

    @Test
    public void everyEventKindReachesTheCollectorOnUploadNow() throws Exception {
        DCAgent.initConfig(app, "key-1", "chan-1");
        DCEvent.onEvent("plain");
        DCEvent.onEventCount("count", 3);
        DCEvent.onEventDuration("timed", 1500);
        DCEvent.onEventKeyValue("kv", "v");
        DCEvent.onEventMapDuration("map", map("a", "1"), 200);
        DCEvent.onEventBegin("scene");
        DCEvent.onEventEnd("scene");
        // The labeled begin and end merge their maps: the stage record carries a from the begin
        // and b from the end.
        DCEvent.onEventBeginLabeledMap("stage", map("a", "1"), "L1");
        DCEvent.onEventEndLabeledMap("stage", map("b", "2"), "L1");
        // uploadNow sends everything kept so far without a pause or an exit.
        DCAgent.uploadNow();

        JSONObject stage = await("stage");
        assertEquals("key-1", stage.getJSONObject("header").get("appKey"));
        assertEquals("1", stage.getJSONObject("params").get("a"));
        assertEquals("2", stage.getJSONObject("params").get("b"));
        // Counts and other parameter values come back as strings, while durations come back as
        // numbers.
        assertEquals("3", await("count").getJSONObject("params").get("_DESelf_Count"));
        assertEquals(1500, await("timed").getLong("duration"));
        assertEquals("v", await("kv").getJSONObject("params").get("kv"));
        assertEquals(200, await("map").getLong("duration"));
        await("plain");
        await("scene");
    }

    @Test
    public void accountInAfterModeWaitsForLoginThenCarriesWhatTheGameSets() throws Exception {
        // Mode 2 is set before initConfig; until an account logs in, records are held back and the
        // account id is the default one.
        DCAgent.setReportMode(2);
        DCAgent.initConfig(app, "key-1", "chan-1");
        assertEquals("_DESelf_DEFAULT_ACCOUNTID", DCAccount.getAccountId());
        DCEvent.onEventBeforeLogin("tutorial", null, 30);
        DCEvent.onEvent("early");
        DCAgent.uploadNow();
        DCAgent.onPause(app);
        // The short wait gives any wrongly sent batch time to arrive before the check that none
        // did.
        Thread.sleep(300);
        assertTrue(server.posts().isEmpty());

        DCAccount.loginWithExtra("p1", "vip");
        // loginWithExtra and login each send a login record, hence the count of 2 below.
        DCAccount.login("p1");
        DCAccount.setGameServer("s1");
        DCAccount.setGender(DCGender.GENDER_FEMALE);
        DCAccount.setAge(20);
        DCAccount.setAccountType(2);
        DCAccount.setLevel(3);
        DCAccount.tag("t", "sub");
        // unTag with a null sub-tag still sends a removeTag record, and its header carries every
        // account field set above.
        DCAccount.unTag("t", null);
        DCAgent.onPause(app);

        JSONObject header = await("_DESelf_removeTag").getJSONObject("header");
        assertEquals("p1", header.get("accountId"));
        assertEquals("s1", header.get("gameServer"));
        assertEquals(2, header.get("gender"));
        assertEquals(20, header.get("age"));
        assertEquals(2, header.get("accountType"));
        assertEquals(3, header.get("level"));
        assertEquals("vip", header.get("extra"));
        // The event logged before login arrives under its own id with its name as a parameter, and
        // early is sent under p1.
        assertEquals("tutorial", await("_DESelf_BeforeLogin_Event").getJSONObject("params").get("_DESelf_BeforeLogin_Event"));
        assertEquals("p1", await("early").getJSONObject("header").get("accountId"));
        assertEquals("sub", await("_DESelf_addTag").getJSONObject("params").get("subTag"));
        assertEquals(2, count("_DESelf_Account_Login"));

        // Each record goes under the account that made it, kept ones too; logout ends the online time.
        DCAgent.onResume(app);
        DCEvent.onEvent("quest_done");
        DCAccount.login("mage-12");
        // After logout the id goes back to the default until the next login.
        DCAccount.logout();
        assertEquals("_DESelf_DEFAULT_ACCOUNTID", DCAccount.getAccountId());
        DCAgent.onKillProcessOrExit();
        // Waits up to 5 s for the exit to write dc_unsent, so the records kept at exit exist
        // before p1 logs in again.
        for (int i = 0; i < 250 && !new File(app.getFilesDir(), "dc_unsent").exists(); i++) {
            Thread.sleep(20);
        }
        DCAccount.login("p1");
        DCEvent.onEvent("back");
        DCAgent.onPause(app);
        await("back");
        // quest_done was logged while p1 was at level 3, and its header keeps that level.
        assertEquals(3, await("quest_done").getJSONObject("header").get("level"));
        List<String> sessions = new ArrayList<String>();
        // Collects each online and session record as id, account and params, for example
        // _DESelf_Online mage-12/{"accountId":"mage-12"} for the time mage-12 was logged in.
        for (JSONObject record : sent()) {
            if (record.optString("eventId").matches("_DESelf_(Online|Session)")) {
                sessions.add(record.optString("eventId") + " " + record.getJSONObject("header").get("accountId")
                        + "/" + record.optJSONObject("params"));
            }
        }
        assertTrue(sessions.toString(), sessions.contains("_DESelf_Online mage-12/{\"accountId\":\"mage-12\"}"));
        assertFalse(sessions.toString(), sessions.toString().contains("DEFAULT"));
    }

    @Test
    public void coinsItemsTasksAndPaymentsAreSentOnExit() throws Exception {
        DCAgent.initConfig(app, "key-1", "chan-1");
        DCAccount.setLevel(2);
        // gain and lost take the change and then the balance; the first Coin_Num record, checked
        // below, carries gain's balance of 150.
        DCCoin.gain("quest", "gold", 50, 150);
        DCCoin.lost("shop", "gold", 20, 130);
        DCItem.buy("sword", "weapon", 1, 20, "gold", "shop");
        DCItem.get("potion", "drink", 2, "quest");
        DCItem.consume("potion", "drink", 1, "fight");
        DCTask.begin("t1", DCTaskType.DC_MainLine);
        DCTask.complete("t1");
        DCVirtualCurrency.paymentSuccess("o1", "gems", 6.0, "CNY", "alipay");
        // The exit sends the coin, item, task and payment records, and each carries the level 2
        // set above as accountLevel.
        DCAgent.onKillProcessOrExit();

        JSONObject gain = await("_DESelf_Coin_Gain").getJSONObject("params");
        assertEquals("50", gain.get("num"));
        assertEquals("2", gain.get("accountLevel"));
        assertEquals("150", await("_DESelf_Coin_Num").getJSONObject("params").get("total"));
        assertEquals("sword", await("_DESelf_ItemBuy").getJSONObject("params").get("itemId"));
        assertEquals("quest", await("_DESelf_ItemGet").getJSONObject("params").get("reason"));
        assertEquals("fight", await("_DESelf_ItemUse").getJSONObject("params").get("reason"));
        JSONObject task = await("_DESelf_TaskEnd").getJSONObject("params");
        // complete gives result 1, and DC_MainLine shows as taskType 2.
        assertEquals("1", task.get("result"));
        assertEquals("2", task.get("taskType"));
        assertEquals("o1", await("_DESelf_Payment").getJSONObject("params").get("orderId"));
        // The amount is matched in the raw text, as a number rather than a string.
        assertTrue(sent().toString().contains("\"currencyAmount\":6"));
    }

    @Test
    public void onlineConfigComesFromTheServerAndReachesTheEngines() throws Exception {
        // The config file is written before initConfig, so the first fetch returns it.
        params("{\"n\":\"7\",\"name\":\"spring\"}");
        DCAgent.initConfig(app, "key-1", "chan-1");
        // The latch needs two counts, one from DCConfigParams' listener and one from
        // UpdateConfigParams' callback, and both must arrive within 5 s.
        CountDownLatch updated = new CountDownLatch(2);
        DCConfigParams.setListener(updated::countDown);
        DCConfigParams.updateConfig();
        UpdateConfigParams.setCallback(updated::countDown);
        UpdateConfigParams.reload();
        assertTrue(updated.await(5, TimeUnit.SECONDS));
        // n is stored as the string 7 and read back as an int.
        assertEquals(7, DCConfigParams.getInt("n", 0));
        assertEquals("spring", UpdateConfigParams.getString("name", ""));

        DCCocos2dConfigParams.initConfig();
        DCUnityConfigParams.setUnityTarget("Game", "OnConfig");
        DCUnityConfigParams.init();
        // Polls for up to 5 s until the engine stub has an updateComplete call and UnityPlayer has
        // a message.
        for (int i = 0; i < 250 && (UnityPlayer.messages.isEmpty() || Engine.calls("updateComplete").isEmpty()); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, Engine.calls("updateComplete").size());
        // The message goes to the object and method given to setUnityTarget, with
        // DataeyeConfigParamsComplete as its argument.
        assertEquals("[Game, OnConfig, DataeyeConfigParamsComplete]", java.util.Arrays.toString(UnityPlayer.messages.get(0)));
    }

    @Test
    public void errorsKeptOfflineAreSentOnceWhenTheNetworkReturns() throws Exception {
        DCAgent.initConfig(app, "key-1", "chan-1");
        // With no active network, the error reports and the exit post nothing.
        network(false);
        DCAgent.reportUserError("boom", "details");
        // reportThrowable sends under the same id as reportUserError, so both count toward the 2
        // below, and the exception text appears in its record.
        DCAgent.reportThrowable("crash", new IllegalStateException("bad"));
        DCAgent.onKillProcessOrExit();
        assertTrue(server.posts().isEmpty());

        // Turning the network on delivers the connectivity broadcast, which sends the kept reports
        // exactly once.
        network(true);
        await("_DESelf_UserDefined_ErrorReport_3");
        assertEquals(2, count("_DESelf_UserDefined_ErrorReport_3"));
        assertTrue(sent().toString().contains("IllegalStateException: bad"));
        // Waits up to 5 s for the receiver to record its receive time before the second offline
        // round.
        for (int i = 0; i < 250 && DCMessageReceiver.lastReceiveTime == 0; i++) {
            Thread.sleep(20);
        }

        network(false);
        DCEvent.onEvent("later");
        DCAgent.onKillProcessOrExit();
        network(true);
        Thread.sleep(500);
        // A second reconnect this soon after the first leaves later unsent for at least 500 ms.
        assertFalse(sentIds().contains("later"));

        // A config value of yes for this key drops later error reports: the count stays at 2 even
        // after uploadNow.
        params("{\"DESelf_Key_ForBidReportError\":\"yes\"}");
        CountDownLatch updated = new CountDownLatch(1);
        DCConfigParams.setListener(updated::countDown);
        DCConfigParams.updateConfig();
        assertTrue(updated.await(5, TimeUnit.SECONDS));
        DCAgent.reportUserError("boom", "again");
        DCAgent.uploadNow();
        Thread.sleep(300);
        assertEquals(2, count("_DESelf_UserDefined_ErrorReport_3"));
    }

    @Test
    public void anEndPairsOnlyWithItsOwnBegin() throws Exception {
        DCAgent.initConfig(app, "key-1", "chan-1");
        // An end with no matching begin sends nothing.
        DCEvent.onEventEnd("never");
        DCEvent.onEventBeginLabeledMap("door", null, "a");
        // An unlabeled end and an end with another label leave the a-labeled begin open; the first
        // end labeled a closes it, and the second finds no begin left.
        DCEvent.onEventEnd("door");
        DCEvent.onEventEndLabeled("door", "b");
        DCEvent.onEventEndLabeled("door", "a");
        DCEvent.onEventEndLabeled("door", "a");
        DCAgent.onKillProcessOrExit();
        assertEquals(1, count("door"));
        assertEquals(0, count("never"));
    }

    @Test
    public void levelsOnlyGoUpAndEachClosedLevelIsSent() throws Exception {
        DCAgent.initConfig(app, "key-1", "chan-1");
        // Repeating 5 and dropping to 3 are both ignored; 6 closes level 5, giving one record from
        // 5 to 6 whose header still shows 5 and whose spend time is 1, though the change came
        // within milliseconds.
        DCAccount.setLevel(5);
        DCAccount.setLevel(5);
        DCAccount.setLevel(3);
        DCAccount.setLevel(6);
        DCAgent.onKillProcessOrExit();
        Thread.sleep(300);
        assertEquals(1, count("_DESelf_Level"));
        JSONObject level = await("_DESelf_Level");
        assertEquals("5", level.getJSONObject("params").get("startLevel"));
        assertEquals("6", level.getJSONObject("params").get("endLevel"));
        assertEquals("1", level.getJSONObject("params").get("spendTimeInLevel"));
        assertEquals(5, level.getJSONObject("header").get("level"));
    }

    @Test
    public void getBooleanKnowsItsWords() throws Exception {
        // Before any config is loaded, the default is returned.
        assertTrue(DCConfigParams.getBoolean("a", true));
        params("{\"a\":\"on\",\"b\":\"YES\",\"c\":\"1\",\"d\":\"Off\",\"e\":\"no\",\"f\":\"0\",\"g\":\"TRUE\",\"h\":\"enabled\",\"i\":\"\"}");
        DCAgent.initConfig(app, "key-1", "chan-1");
        CountDownLatch updated = new CountDownLatch(1);
        UpdateConfigParams.setCallback(updated::countDown);
        UpdateConfigParams.reload();
        assertTrue(updated.await(5, TimeUnit.SECONDS));
        String words = "";
        for (String key : new String[] {"a", "b", "c", "d", "e", "f", "g", "h", "i", "missing"}) {
            // Both config classes must agree on every key.
            assertEquals(DCConfigParams.getBoolean(key, true), UpdateConfigParams.getBoolean(key, true));
            words += DCConfigParams.getBoolean(key, true) ? "T" : "F";
        }
        // Trace: on, YES, 1 and TRUE read true; Off, no and 0 read false; enabled, a word it
        // doesn't know, reads false; the empty value and the missing key fall back to the default
        // true.
        assertEquals("TTTFFFTFTT", words);
    }

    @Test
    public void uploadIntervalAndReportModeAreSetOnlyBeforeInitWithinBounds() throws Exception {
        int interval = Sdk.uploadInterval;
        // Before init, 30 and 43200 are refused and leave the interval unchanged; 43199 is taken
        // and stored in milliseconds as 43199000.
        DCAgent.setUploadInterval(30);
        DCAgent.setUploadInterval(43200);
        assertEquals(interval, Sdk.uploadInterval);
        DCAgent.setUploadInterval(43199);
        assertEquals(43199000, Sdk.uploadInterval);
        // Mode 0 is refused, leaving the mode at 1.
        DCAgent.setReportMode(0);
        assertEquals(1, Sdk.reportMode);

        // Coin, level and login calls made before initConfig are dropped: the account id stays
        // empty, and the exit below sends none of them.
        DCCoin.lost("shop", "gold", 20, 130);
        DCAccount.setLevel(2);
        DCAccount.login("p1");
        assertEquals("", DCAccount.getAccountId());
        DCAgent.initConfig(app, "key-1", "chan-1");
        // After initConfig both setters are ignored, even mode 2, which the account test sets
        // successfully before init.
        DCAgent.setUploadInterval(31);
        DCAgent.setReportMode(2);
        assertEquals(43199000, Sdk.uploadInterval);
        assertEquals(1, Sdk.reportMode);
        // In mode 1, login leaves the account id at the UID and sends no login record.
        DCAccount.login("p1");
        assertEquals(DCAgent.getUID(), DCAccount.getAccountId());
        DCAgent.onKillProcessOrExit();
        assertEquals(0, count("_DESelf_Coin_Lost"));
        assertEquals(0, count("_DESelf_Level"));
        assertEquals(0, count("_DESelf_Account_Login"));
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    private void params(String json) throws Exception {
        // Written into the folder the LocalServer was given, so the next config fetch returns this
        // JSON.
        Files.write(new File(folder.getRoot(), "params.json").toPath(), json.getBytes("UTF-8"));
    }

    /** Turns the network off, or on again, telling the app as the device does. */
    private void network(boolean on) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (on) {
            // Only turning the network on is announced; idling the main looper runs the receiver
            // before this method returns.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The records the collector has received, each with its batch's header. */
    private List<JSONObject> sent() throws Exception {
        List<JSONObject> records = new ArrayList<JSONObject>();
        for (LocalServer.Post post : server.posts()) {
            JSONObject body = new JSONObject(new String(post.body, "UTF-8"));
            // remove leaves the batch's other fields in body, which becomes the header of every
            // record in the batch; all those records share the same body object.
            JSONArray events = (JSONArray) body.remove("events");
            for (int i = 0; i < events.length(); i++) {
                records.add(events.getJSONObject(i).put("header", body));
            }
        }
        return records;
    }

    private List<String> sentIds() throws Exception {
        List<String> ids = new ArrayList<String>();
        for (JSONObject record : sent()) {
            ids.add(record.optString("eventId"));
        }
        return ids;
    }

    /**
     * Counts exact matches over everything posted so far, without waiting.
     */
    private int count(String eventId) throws Exception {
        int count = 0;
        for (String id : sentIds()) {
            count += id.equals(eventId) ? 1 : 0;
        }
        return count;
    }

    /** The first record with the id, waiting up to 5 s for it. */
    private JSONObject await(String eventId) throws Exception {
        // Makes 250 passes of 20 ms each; every pass rereads all posts, so the first matching
        // record in post order wins.
        for (int i = 0; i < 250; i++) {
            for (JSONObject record : sent()) {
                if (eventId.equals(record.optString("eventId"))) {
                    return record;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(eventId + " not sent; sent: " + sentIds());
    }
}

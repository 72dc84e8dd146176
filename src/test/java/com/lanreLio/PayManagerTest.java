/*
 * Tests PayManager and its static PayManagerNative front: agent loading, choosing a pay type from
 * the SIM and channel settings, order dialogs and the result map handed to the engine, exit and
 * more-game callbacks, and FeeInfo and PayParams parsing. setUp clears the singleton, Engine's
 * record, the StandInPayAgent answer and the static result callback, so every test starts from a
 * fresh init. Engine records native calls by name, and pay results are read back from its latest
 * "nativeOnPayFinish" call.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.dmservice.Payment;
import com.google.extra.DiscountDailog;
import com.lanreLio.PayAgents.NetPayAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;
import stubs.pay.AliPayStandInAgent;
import stubs.pay.StandInPayAgent;
import stubs.pay.WxPayStandInAgent;
import stubs.server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    private Application app;
    private Activity activity;
    private PayManager manager;

    /** The app's pay setup as VigameLoader runs it: init at start, attach with the game activity. */
    @Before
    public void setUp() throws Exception {
        // Without this, the singleton would keep agents and the channel fields that earlier tests
        // change, such as cmccChannel and marketChannel.
        ReflectionHelpers.setStaticField(PayManager.class, "instance", null);
        Engine.reset();
        StandInPayAgent.answerPaid(false);
        PayManagerNative.setPayResultCallback(null);
        app = RuntimeEnvironment.getApplication();
        manager = PayManager.getInstance();
        manager.init(app, app);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        manager.attachActivity(activity);
        PayManagerNative.init();
    }

    /**
     * Changes only the SIM operator code; the pay type tests switch it between calls to see which
     * channel field decides.
     */
    private void setSim(String simOperator) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
    }

    private static Map<String, String> lastPayFinish() {
        List<Engine.Call> calls = Engine.calls("nativeOnPayFinish");
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) calls.get(calls.size() - 1).args.get(0);
        return data;
    }

    private static void assertEntries(Map<String, String> map, String... keysAndValues) {
        // Takes alternating keys and values; the key doubles as the assertion message, so a
        // mismatch names the field.
        for (int i = 0; i < keysAndValues.length; i += 2) assertEquals(keysAndValues[i], keysAndValues[i + 1], map.get(keysAndValues[i]));
    }

    private static HashMap<String, String> order(String payType, String payId, String payPrice) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("payType", payType);
        data.put("payId", payId);
        data.put("payPrice", payPrice);
        data.put("userdata", "order-7");
        return data;
    }

    /**
     * Depth-first walk collecting every Button in the view tree, since DiscountDailog's buttons
     * are found by their text rather than by id.
     */
    private static List<Button> buttons(View view, List<Button> found) {
        if (view instanceof Button) found.add((Button) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static Button button(Dialog dialog, String text) {
        for (Button button : buttons(dialog.getWindow().getDecorView(), new ArrayList<Button>())) {
            if (text.equals(button.getText().toString())) return button;
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void paySetupLoadsAgentsFromDescriptorsConfigAndFeeFiles() {
        assertTrue(manager.findAgent(13) instanceof NetPayAgent);
        assertTrue(manager.findAgent(11) instanceof WxPayStandInAgent);
        assertTrue(manager.findAgent(10) instanceof AliPayStandInAgent);
        // Every loaded agent reports isPaid right after setup, unlike the dex's SMS agent checked
        // below.
        for (int id : new int[] { 13, 11, 10 }) assertTrue(manager.findAgent(id).isPaid());
        assertEquals(3, manager.getFeeInfo(13).getItemCount());
        // The config puts both cmccChannel and otherChannel on 13, and the first fee info the
        // engine receives is for type 13.
        assertEquals(13, manager.cmccChannel);
        assertEquals(13, manager.otherChannel);
        assertEquals(0, manager.getMarketChannel());
        assertEquals(11, manager.getTypeValue("wx"));
        assertEquals(13, Engine.calls("nativeInsertFeeInfo").get(0).args.get(0));
        // The dex's SMS-channel agent is not activated; it asks for SEND_SMS 1.5 s after the attach.
        assertFalse(manager.findAgent(50).isPaid());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Robolectric's main looper is paused, so the delayed permission request appears only
        // after the clock moves 1.5 s; it carries request code 110.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(android.Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(110, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void orderPayOffersBothPaysAndHandsTheirResultToTheEngine() {
        final List<PayParams> javaResults = new ArrayList<PayParams>();
        PayManagerNative.setPayResultCallback(new PayManager.PayResultListener() {
            public void onPayResult(PayParams params) { javaResults.add(params); }
            public void onAgentChanged(BasePayAgent agent) { }
        });
        // Order type 13 at price 600 opens a DiscountDailog holding both pay buttons; looking up
        // the first label only proves it is there.
        PayManagerNative.orderPay(order("13", "1", "600"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DiscountDailog && dialog.isShowing());
        button(dialog, "支付宝");
        button(dialog, "微信支付").performClick();

        // With the agent answering unpaid, the engine gets payResult 1 and payType 11 from the
        // clicked button, and the Java callback gets the same result once.
        assertEntries(lastPayFinish(), "payResult", "1", "reason", "stand-in billing: not paid", "payType", "11",
                "payId", "1", "payPrice", "600", "userdata", "order-7", "payTimes", "2");
        assertEquals(1, javaResults.size());
        // Only a paid result adds to Payment's count: it stays 0 here and reaches 1 after the paid
        // order below.
        assertEquals(0, Payment.getPayTimes(app));

        StandInPayAgent.answerPaid(true);
        PayManagerNative.orderPay(order("13", "2", "1200"));
        button(ShadowDialog.getLatestDialog(), "支付宝").performClick();
        assertEntries(lastPayFinish(), "payResult", "0", "payType", "10");
        assertEquals(1, Payment.getPayTimes(app));

        // Price 0 and the unknown type 99 both fail before any dialog, each with its own reason.
        PayManagerNative.orderPay(order("13", "1", "0"));
        assertEquals("支付失败！支付金额错误！", lastPayFinish().get("reason"));
        PayManagerNative.orderPay(order("99", "1", "600"));
        assertEquals("支付失败！暂时没有可用的计费方式，请稍后再试！", lastPayFinish().get("reason"));
        // A direct type-11 order whose agent no longer reports paid fails with a third, different
        // reason.
        manager.findAgent(11).paid = false;
        PayManagerNative.orderPay(order("11", "1", "600"));
        assertEntries(lastPayFinish(), "payResult", "1", "reason", "支付失败！尚未初始化完成，请稍后再试！！");
    }

    // A failed first attempt on an SMS channel is retried through NetPayAgent
    @Test
    public void failedSmsPayIsRetriedThroughNetPayOffer() {
        BasePayAgent sms = new NetPayAgent() {
            @Override
            public int getPayChannel() { return 1; }
        };
        PayParams params = new PayParams(order("2", "1", "600"));
        params.setContext(activity);
        // copyFromAgent takes pay channel 1 from the overridden agent, which is what marks this
        // failed result as coming from that channel for notifyPayResult.
        params.copyFromAgent(sms);
        params.setPayResult(1);
        PayManagerNative.setSecondPay(true);
        manager.notifyPayResult(params);
        // The engine still receives the failure; the retry is a new DiscountDailog, not a
        // rewritten result.
        assertEquals("1", lastPayFinish().get("payResult"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DiscountDailog);
    }

    @Test
    public void payTypeFollowsSimOperatorAndConfig() {
        setSim("46001");
        // SIM and network operator codes are set separately so getSimType and getPayOperator can
        // each be checked against its own code.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("46003");
        assertEquals(2, PayTools.getSimType(activity));
        assertEquals(3, PayManagerNative.getPayOperator());
        PayManagerNative.setQPayOnOff(0);
        // With quick pay off the default is 13; a set default of 5 wins even once marketChannel is
        // 11, and only with the SIM code emptied does 11 take over.
        assertEquals(13, PayManagerNative.getDefaultPayType());
        PayManagerNative.setDefaultPayType(5);
        assertEquals(5, PayManagerNative.getDefaultPayType());

        manager.marketChannel = 11;
        assertEquals(5, PayManagerNative.getDefaultPayType());
        setSim("");
        assertEquals(11, PayManagerNative.getDefaultPayType());
        assertEquals(11, PayManagerNative.getMarketType());
        // initByCtrlType hands the engine the fee info for the given type, seen as the last
        // "nativeInsertFeeInfo" call.
        PayManagerNative.initByCtrlType(11);
        List<Engine.Call> fees = Engine.calls("nativeInsertFeeInfo");
        assertEquals(11, fees.get(fees.size() - 1).args.get(0));
    }

    @Test
    public void exitAndMoreGameFollowTheCallbacks() {
        // With no exit callback, openExitGame falls back to a confirm dialog whose positive button
        // reaches nativeOnGameExit once the looper runs.
        assertEquals(false, PayManagerNative.isExitGame());
        PayManagerNative.openExitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.calls("nativeOnGameExit").size());

        final List<String> ran = new ArrayList<String>();
        manager.setCancelCallback(new Runnable() { public void run() { ran.add("cancel"); } });
        assertTrue(PayManagerNative.isExitGame());
        // openExitGame runs the cancel callback while only that is set, then the exit callback
        // once it is added, so ran records cancel before exit.
        PayManagerNative.openExitGame();
        manager.setExitCallback(new Runnable() { public void run() { ran.add("exit"); } });
        PayManagerNative.openExitGame();
        assertEquals(false, PayManagerNative.isMoreGame());
        manager.setRestartCallback(new Runnable() { public void run() { ran.add("more"); } });
        assertTrue(PayManagerNative.isMoreGame());
        PayManagerNative.openMoreGame();
        assertEquals("[cancel, exit, more]", ran.toString());

        // An empty text shows no toast at all.
        PayManagerNative.showText("");
        assertNull(ShadowToast.getLatestToast());
        PayManagerNative.showText("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    // provFee downloads the fee file, which FeeInfo then reads before the asset
    @Test
    public void provFeeDownloadReplacesTheAssetFeeFile() throws Exception {
        // Before any download, parse reads the bundled asset: id 1 costs 600 and there is no item
        // at 800.
        FeeInfo bundled = new FeeInfo();
        bundled.parse(activity, "feedata_wx.xml");
        assertEquals(600, bundled.getItemById(1).getPrice());
        assertNull(bundled.getItemByIdAndPrice(1, 800));

        File root = new File(app.getCacheDir(), "server");
        root.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "feedata_wx.xml"));
        // The served body is 60 bytes, which is the length the wait loop below watches for.
        out.write("<data><feeinfo><ID>1</ID><price>800</price></feeinfo></data>".getBytes("UTF-8"));
        out.close();
        try (LocalServer server = new LocalServer(root)) {
            Engine.setValue("provFee", server.url("/feedata_wx.xml"));
            // Switching quick pay on with provFee set is expected to start the download on another
            // thread; the loop polls up to 100 times at 50 ms until the whole file has landed in
            // getFilesDir.
            PayManagerNative.setQPayOnOff(1);
            File downloaded = new File(activity.getFilesDir(), "feedata_wx.xml");
            for (int i = 0; i < 100 && downloaded.length() < 60; i++) Thread.sleep(50);
        }
        FeeInfo fee = new FeeInfo();
        fee.parse(activity, "feedata_wx.xml");
        assertEquals(1, fee.getItemCount());
        // The downloaded file replaces the asset entirely: one item, id 1 at 800, and no id 2.
        assertEquals(800, fee.getItemByIdAndPrice(1, 800).getPrice());
        assertNull(fee.getItemsById(2));
    }

    @Test
    public void feeInfoParsesParamsAndItems() throws Exception {
        FileOutputStream out = app.openFileOutput("fee_rules.xml", 0);
        // The spaces around the appid are trimmed, an empty code reads as "", two items sharing id
        // 4 are both kept, and the empty feeinfo element is skipped, giving 2 items.
        out.write(("<data><appid> 42 </appid><Tel>110</Tel><feeinfo><ID>4</ID><price>300</price><code></code>"
                + "<desc>d</desc></feeinfo><feeinfo><ID>4</ID><price>500</price></feeinfo><feeinfo></feeinfo></data>").getBytes("UTF-8"));
        out.close();
        FeeInfo fee = new FeeInfo();
        fee.parse(app, "fee_rules.xml");
        assertEquals("42", fee.getAppId());
        assertEquals("110", fee.getTel());
        assertEquals(2, fee.getItemCount());
        assertEquals(2, fee.getItemsById(4).size());
        assertEquals("", fee.getItemById(4).getCode());
        assertEquals("d", fee.getItemById(4).getDesc());
        assertEquals(500, fee.getItemByIdAndPrice(4, 500).getPrice());

        FeeInfo missing = new FeeInfo();
        // A missing file leaves an empty FeeInfo with no raw XML rather than throwing.
        missing.parse(app, "no_such_fee.xml");
        assertEquals(0, missing.getItemCount());
        assertNull(missing.getRawXml());
    }

    @Test
    public void resolvePayTypeMapsTypesAndFallsBack() {
        // Types 10, 11 and 13 map to themselves, 14 maps to 10 and 12 to 13, while 2 and 7 resolve
        // to 0.
        assertEquals(11, manager.resolvePayType(11));
        assertEquals(10, manager.resolvePayType(10));
        assertEquals(13, manager.resolvePayType(13));
        assertEquals(10, manager.resolvePayType(14));
        assertEquals(0, manager.resolvePayType(2));
        assertEquals(0, manager.resolvePayType(7));
        assertEquals(13, manager.resolvePayType(12));

        // From here type 0 and 1 resolve through the channel field set for the current SIM code:
        // cmccChannel 1 yields 0, and 11 yields 11.
        setSim("46000");
        manager.cmccChannel = 1;
        assertEquals(0, manager.resolvePayType(0));
        manager.cmccChannel = 11;
        assertEquals(11, manager.resolvePayType(1));
        setSim("46005");
        // telecomChannel 6 resolves to 0 until marketChannel is set, then to 6, and marketChannel
        // 10 also takes type 12 over from 13.
        manager.telecomChannel = 6;
        assertEquals(0, manager.resolvePayType(0));
        manager.marketChannel = 10;
        assertEquals(6, manager.resolvePayType(0));
        assertEquals(10, manager.resolvePayType(12));
        setSim("310260");
        manager.otherChannel = 10;
        assertEquals(10, manager.resolvePayType(0));
    }

    @Test
    public void setPayResultFixesReasonsOnlyForNegativeCodes() {
        // Only negative codes replace the reason, each of -1, -2 and -3 with its own fixed text; 0
        // and positive codes keep whatever reason is there, and a null reason reads back as "".
        PayParams params = new PayParams();
        params.setReason("custom");
        params.setPayResult(1);
        assertEquals("custom", params.getReason());
        params.setPayResult(-1);
        assertEquals("此价格的礼包已经卖完！请选择其他礼包！", params.getReason());
        params.setPayResult(-2);
        assertEquals("支付正在初始化，请稍后再试!", params.getReason());
        params.setPayResult(-3);
        assertEquals("计费信息获取错误，请选择其他礼包！", params.getReason());
        params.setPayResult(0);
        assertEquals("计费信息获取错误，请选择其他礼包！", params.getReason());
        params.setReason(null);
        assertEquals("", params.getReason());
    }

    @Test
    public void payParamsFromMapAndBack() {
        HashMap<String, String> data = order("13", "2", "1200");
        data.put("payCode", "002");
        data.put("payDesc", null);
        data.put("giftCoinPercent", "30");
        data.put("other", "x");
        // Round trip through PayParams: a null payDesc comes back as "", giftCoinPercent as the
        // float text "30.0", and unset fields get defaults such as payResult -4, payAttribute -1
        // and discount 1.0, fifteen entries in all.
        Map<String, String> map = PayParams.toMap(new PayParams(data));
        assertEntries(map, "payType", "13", "payId", "2", "payPrice", "1200", "payCode", "002", "payDesc", "",
                "userdata", "order-7", "giftCoinPercent", "30.0", "payResult", "-4", "payAttribute", "-1",
                "payTimes", "1", "discount", "1.0");
        assertEquals(15, map.size());
    }
}

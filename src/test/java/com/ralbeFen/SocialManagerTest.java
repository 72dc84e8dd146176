/*
 * Checks that SocialManagerNative's static calls reach the default social agent and that its
 * results come back to the engine as native callbacks, then tests MD5Util and Util's XML helpers.
 * The first test clears Engine's recorded calls and the SocialManager singleton and inits with an
 * activity. It then compares the ordered Engine calls, each turned into a list of name and
 * arguments, with the expected ones.
 */
package com.ralbeFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.engine.Engine;
import stubs.social.LocalSocialAgent;

@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {

    /**
     * Takes arguments in pairs, key then value; an odd count throws ArrayIndexOutOfBoundsException
     * on the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    /**
     * Builds [name, arg...] so that recorded and expected calls compare as plain lists.
     */
    private static List<Object> call(String name, Object... args) {
        List<Object> call = new ArrayList<Object>(Arrays.asList(args));
        call.add(0, name);
        return call;
    }

    @Test
    public void nativeCallsReachTheAgentAndResultsReachTheEngine() {
        Engine.reset();
        ReflectionHelpers.setStaticField(SocialManager.class, "instance", null);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SocialManager.getInstance().init(activity);
        LocalSocialAgent agent = (LocalSocialAgent) SocialManager.getInstance().getDefaultAgent();
        assertTrue(SocialManagerNative.isSupportSocialAgent(1));
        assertTrue(SocialManagerNative.inviteEnable(map("platform", "1")));
        // Before any login the result for platform 1 is null.
        assertNull(SocialManagerNative.getLoginResult(1));

        SocialManagerNative.login(1);
        SocialManagerNative.login(1, 3);
        SocialManagerNative.updateUserInfo(1, 5);
        SocialManagerNative.share(map("platform", "1", "title", "t"));
        SocialManagerNative.invite(map("platform", "1"));
        SocialManagerNative.askPeopleForSomething(1, new String[] { "friends" }, "item", "content", 42);
        // The expected user id is the MD5 of the package name followed by ":1", the platform
        // number.
        String userId = MD5Util.md5(activity.getPackageName() + ":1", "UTF-8");
        String ok = "0";
        // login(1) reports loginType "0" and login(1, 3) reports "3", and updateUserInfo carries
        // the 3 on. Share succeeds with retCode "0", but invite, whose map has no title, fails
        // with retCode "1" and reason "no title".
        assertEquals(Arrays.asList(
                call("nativeOnLoginResult", 1, map("loginType", "0", "reason", "", "retCode", ok)),
                call("nativeOnLoginResult", 1, map("loginType", "3", "reason", "", "retCode", ok)),
                call("nativeOnUpdateUserInfoFinish", 1, map("loginType", "3", "reason", "", "retCode", ok,
                        "appfriends", "5", "userId", userId)),
                call("nativeOnShareResult", map("title", "t", "platform", "1", "reason", "", "retCode", ok)),
                call("nativeOnInviteResult", map("platform", "1", "reason", "no title", "retCode", "1")),
                call("nativeOnAskResult", map("askId", "42", "permissions", "[friends]", "reason", "", "retCode", ok))),
                Engine.calls().stream().map(c -> call(c.name, c.args.toArray())).collect(Collectors.toList()));
        assertEquals(userId, SocialManagerNative.getLoginResult(1).get("userId"));
        // accountId joins platform and user id with an underscore, as in "1_" followed by the
        // digest.
        assertEquals("1_" + userId, SocialManagerNative.getUserInfo(1).get("accountId"));

        SocialManager.getInstance().onActivityResumed(activity);
        SocialManager.getInstance().onActivityPaused(activity);
        // The agent's list shows created from init, then the two forwarded lifecycle calls in
        // order.
        assertEquals(Arrays.asList("onActivityCreated", "onActivityResumed", "onActivityPaused"), agent.calls);

        assertTrue(SocialManagerNative.isLogined(1));
        SocialManagerNative.logout(1);
        assertFalse(SocialManagerNative.isLogined(1));
        SocialManagerNative.openApplication(1);
        // openApplication appears as a requestPermission call at index 3, after the three
        // lifecycle entries.
        assertEquals("requestPermission", agent.calls.get(3));
    }

    @Test
    public void md5AndXml() {
        // "abc" with a null charset gives the well-known MD5 test vector, a non-ASCII character is
        // hashed from its GBK bytes, and null input gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc", null));
        assertEquals("5301da37e5ffca1823a5cef67488d4bf", MD5Util.md5("\u4e2d", "GBK"));
        assertNull(MD5Util.md5(null, null));

        Map<String, String> in = new LinkedHashMap<String, String>();
        in.put("appid", "wx1");
        in.put("skip", null);
        in.put("sign", "AB");
        String xml = Util.toXml(in);
        // The null-valued entry is dropped, and the elements follow the LinkedHashMap's insertion
        // order.
        assertEquals("<xml><appid>wx1</appid><sign>AB</sign></xml>", xml);
        assertEquals(map("appid", "wx1", "sign", "AB"), Util.parseXml(xml));
        // Only b mapped to "2" comes back, with no entry for a or for the empty c; unclosed XML
        // gives null.
        assertEquals(map("b", "2"), Util.parseXml("<xml><a><b>1</b></a><b>2</b><c></c></xml>"));
        assertNull(Util.parseXml("<xml><a>"));
    }
}

/*
 * Robolectric tests of PHManager's push setup against the UMeng PushAgent, with native calls
 * recorded by Engine. setUp clears Engine, the ProbeAgent counter and PHManager's static instance
 * before onApplicationCreate, so every test starts from one fresh agent scan. The map and message
 * helpers build tag maps and push messages, and click sends a custom text through the push agent's
 * click handler and returns the activity it started. The tests cover config and native
 * passthroughs, agent discovery, and how custom texts become intents.
 */
package com.sysaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.sysaTia.Agents.ProbeAgent;
import com.sysaTia.Agents.UMengAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sirius.adsdk.demo.R;
import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class PHManagerTest {
    private Application app;
    private PushAgent push;

    @Before
    public void setUp() {
        Engine.reset();
        ProbeAgent.inits = 0;
        ReflectionHelpers.setStaticField(PHManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        PHManager.getInstance().onApplicationCreate(app);
        push = PushAgent.getInstance(app);
    }

    /**
     * Pairs the arguments as key then value, e.g. map("a","vip","b","lv10") gives {a=vip, b=lv10};
     * an odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static UMessage message(int builderId, String custom) {
        UMessage msg = new UMessage();
        msg.title = "Title";
        msg.text = "Text";
        msg.builder_id = builderId;
        msg.custom = custom;
        return msg;
    }

    /** Intent started for a click with this custom text, or null. */
    private Intent click(String custom) {
        push.getNotificationClickHandler().dealWithCustomAction(app, message(0, custom));
        // getNextStartedActivity yields only the first started intent, or null if none; clearing
        // drops the rest so the next click reads only its own.
        Intent started = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        return started;
    }

    @Test
    public void pushAgentsConfigAndNativeCalls() {
        assertEquals("cn.sirius.adsdk.demo", push.getResourcePackageName());
        assertEquals(40, push.getDeviceToken().length());

        PHManagetNative.setDisplayNotificationNumber(3);
        PHManagetNative.addTag(map("a", "vip", "b", "lv10"));
        PHManagetNative.removeTag(map("a", "vip"));
        PHManagetNative.addAlias("player1", 2);
        assertEquals(3, push.getDisplayNotificationNumber());
        // vip was added and then removed, leaving lv10; toArray makes the check independent of the
        // tag collection's type.
        assertEquals(Arrays.asList("lv10"), Arrays.asList(push.getTagManager().getTags().toArray()));
        assertEquals("player1", push.getAliases().get("ALIAS_2"));
        PHManagetNative.resetTag();
        assertTrue(push.getTagManager().getTags().isEmpty());

        Intent started = click("activity=com.selnoVio.VigameStartActivity,url=http://127.0.0.1/a");
        assertEquals("com.selnoVio.VigameStartActivity", started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a", started.getStringExtra("url"));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        PHManager.getInstance().onActivityStart(activity);
        // The custom text of the click above reaches the native only after a delay on the main
        // looper: nothing is recorded at 900 ms, and one call is recorded by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(Engine.calls("nativeSetCustomerAction").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[nativeSetCustomerAction[activity=com.selnoVio.VigameStartActivity,url=http://127.0.0.1/a]]",
                Engine.calls("nativeSetCustomerAction").toString());

        int[] layouts = { R.layout.wb_noti_layout_info, R.layout.wb_layout_banner, R.layout.wb_layout_public };
        // Builder ids 1 to 3 select the three custom layouts in order; id 0 gives a standard
        // notification whose title sits in its extras.
        for (int id = 1; id <= 3; id++) {
            Notification n = push.getMessageHandler().getNotification(app, message(id, null));
            assertEquals(layouts[id - 1], n.contentView.getLayoutId());
        }
        Notification plain = push.getMessageHandler().getNotification(app, message(0, null));
        assertEquals("Title", plain.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void agentDiscoveryAndFiltering() {
        // UMengAgent and the probe come from the dex, the descriptor adds nothing twice, the inner
        // class is skipped and the probe is dropped when it refuses init.
        List<String> names = ReflectionHelpers.getStaticField(PHManager.class, "agentNames");
        assertEquals(Arrays.asList("com.sysaTia.Agents.ProbeAgent", "com.sysaTia.Agents.UMengAgent"), names);
        // One init means the probe was constructed and asked once, and the inner class, whose
        // constructor would add 100, never was.
        assertEquals(1, ProbeAgent.inits);
        List<BasePHAgent> agents = ReflectionHelpers.getField(PHManager.getInstance(), "agents");
        // Only UMengAgent is kept, since ProbeAgent.init answered false.
        assertEquals(1, agents.size());
        assertTrue(agents.get(0) instanceof UMengAgent);
    }

    @Test
    public void customActionParsing() {
        // A package key sets the target package; the whole text travels as the custom extra, and
        // the stray x without an = does no harm.
        Intent byPackage = click("package=com.other,activity=com.other.Main,x");
        assertEquals("com.other", byPackage.getComponent().getPackageName());
        assertEquals("package=com.other,activity=com.other.Main,x", byPackage.getStringExtra("custom"));
        // Without a package key the app's own package is used.
        assertEquals(app.getPackageName(), click("activity=com.other.Main").getComponent().getPackageName());
        Intent view = click("url=http://127.0.0.1/b?x=1");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/b?x=1", view.getDataString());
        // A text with none of the keys used above still opens VigameStartActivity, and an empty
        // text starts nothing.
        assertEquals("com.selnoVio.VigameStartActivity", click("a=b=c").getComponent().getClassName());
        assertNull(click(""));
    }
}

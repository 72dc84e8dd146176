/*
 * Drives every static entry point of DataTJManagerNative through DataTJManager and checks that
 * each loaded analytics agent received the same calls, in the same order and with the same
 * argument text. The manager singleton is cleared first. One level is then started before any
 * application or activity is attached. The agent list is read by reflection, and each agent's
 * calls list is compared with one expected list.
 */
package com.melleTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melleTo.Agents.ProbeAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.tj.RecordingTJAgent;

@RunWith(RobolectricTestRunner.class)
public class DataTJManagerTest {

    @Test
    public void everyNativeCallReachesEachAgent() {
        // Clearing the static field makes the next getInstance build a new manager, so agents left
        // over from another test don't carry their calls into this one.
        ReflectionHelpers.setStaticField(DataTJManager.class, "instance", null);
        // Made before setApplication and setActivity, and the expected list holds no
        // "startLevel[early]", so this call reaches no agent.
        DataTJManagerNative.startLevel("early");
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        DataTJManager.getInstance().setApplication(RuntimeEnvironment.getApplication());
        DataTJManager.getInstance().setActivity(activity);

        // The dex gives the probe (not its inner class), the descriptor the stand-in.
        List<BaseTJAgent> agents = ReflectionHelpers.getField(DataTJManager.getInstance(), "agents");
        assertEquals(2, agents.size());
        assertTrue(agents.get(0) instanceof ProbeAgent);
        assertEquals(RecordingTJAgent.class, agents.get(1).getClass());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("k", "v");
        DataTJManagerNative.profileSignIn("u1");
        DataTJManagerNative.profileSignIn("qq", "u1");
        DataTJManagerNative.profileSignOff();
        // The ints 6 and 60 are recorded as "6.0" and "60.0", so these amounts reach the agents as
        // doubles; buy, use and bonus do the same.
        DataTJManagerNative.pay(6, 60, 2);
        DataTJManagerNative.pay(6, "gem", 10, 0.6, 2);
        DataTJManagerNative.buy("sword", 1, 100);
        DataTJManagerNative.use("potion", 2, 5);
        DataTJManagerNative.bonus(10, 1);
        DataTJManagerNative.bonus("gem", 3, 0.6, 1);
        DataTJManagerNative.startLevel("1-1");
        DataTJManagerNative.finishLevel("1-1", "300");
        DataTJManagerNative.failLevel("1-2", "time");
        DataTJManagerNative.setPlayerLevel(7);
        DataTJManagerNative.event("open");
        DataTJManagerNative.event("open", "menu");
        DataTJManagerNative.event("shop", map);
        DataTJManagerNative.eventValue("shop", map, 3);
        // Passed null, yet the calls are recorded with the activity's text, so agents get the
        // activity the manager stored.
        DataTJManager.getInstance().onResume(null);
        DataTJManager.getInstance().onPause(null);

        String act = activity.toString();
        List<String> expected = Arrays.asList("initialize[" + act + "]", "attach[" + act + "]",
                "profileSignIn[u1]", "profileSignIn[qq, u1]", "profileSignOff[]", "pay[6.0, 60.0, 2]",
                "pay[6.0, gem, 10, 0.6, 2]", "buy[sword, 1, 100.0]", "use[potion, 2, 5.0]", "bonus[10.0, 1]",
                "bonus[gem, 3, 0.6, 1]", "startLevel[1-1]", "finishLevel[1-1, 300]", "failLevel[1-2, time]",
                "setPlayerLevel[7]", "event[open]", "event[open, menu]", "event[shop, {k=v}]",
                "eventValue[shop, {k=v}, 3]", "onResume[" + act + "]", "onPause[" + act + "]");
        // Each agent must hold the whole list, so every call goes to every agent and not just the
        // first.
        for (BaseTJAgent agent : agents) {
            assertEquals(expected, ((RecordingTJAgent) agent).calls);
        }
    }
}

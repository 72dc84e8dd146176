/*
 * Defines what each analytics agent must implement so DataTJManager can drive it. The manager
 * finds subclasses by class name and builds each one with a no-argument constructor. It then
 * forwards lifecycle, sign-in, payment, item, level and custom-event calls to every agent it kept.
 */
package com.melleTo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseTJAgent {
    /**
     * Called once, right after construction. Returning false drops the agent, so it then gets no
     * further calls. The activity is whatever setActivity stored, which is null if initAgents ran
     * before any setActivity.
     */
    public abstract boolean initialize(Activity activity);

    /**
     * Called on every setActivity after loading, so it can run many times with different
     * activities.
     */
    public abstract void attach(Activity activity);

    public abstract void setEnabled(boolean enabled);

    public abstract void onDrawFrame(GL10 gl);

    public abstract void profileSignIn(String userId);

    public abstract void profileSignIn(String provider, String userId);

    public abstract void profileSignOff();

    public abstract void pay(double cash, double coin, int source);

    public abstract void pay(double amount, String item, int number, double price, int source);

    public abstract void buy(String item, int count, double price);

    public abstract void use(String item, int count, double price);

    public abstract void bonus(double cash, int source);

    public abstract void bonus(String item, int count, double price, int source);

    public abstract void startLevel(String level);

    public abstract void finishLevel(String level, String score);

    public abstract void failLevel(String level, String cause);

    public abstract void setPlayerLevel(int lv);

    /**
     * The context is the caller's, or the manager's stored activity when the caller passed null.
     */
    public abstract void event(Context context, String eventId);

    public abstract void event(Context context, String eventId, String label);

    public abstract void event(Context context, String eventId, HashMap<String, String> hashMap);

    public abstract void eventValue(Context context, String eventId, HashMap<String, String> hashMap, int nCounter);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The manager passes its stored activity here, not the one it was called with; onPause and
     * onDestroy get the same.
     */
    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onDestroy(Activity activity);

}

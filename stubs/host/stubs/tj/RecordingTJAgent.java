package stubs.tj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melleTo.BaseTJAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for an analytics plug-in (an analytics service, not rebuilt here) that a game
 * packages; loaded through stubs/assets/wbTJFiles. It records each call it gets, with its
 * arguments, in {@link #calls} (newest last), where a run or a test reads them.
 */
public class RecordingTJAgent extends BaseTJAgent {
    public final List<String> calls = new ArrayList<String>();

    private void record(String name, Object... args) {
        calls.add(name + Arrays.toString(args));
    }

    @Override
    public boolean initialize(Activity activity) {
        record("initialize", activity);
        return true;
    }

    @Override
    public void attach(Activity activity) {
        record("attach", activity);
    }

    @Override
    public void setEnabled(boolean enabled) {
        record("setEnabled", enabled);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        record("onDrawFrame", gl);
    }

    @Override
    public void profileSignIn(String userId) {
        record("profileSignIn", userId);
    }

    @Override
    public void profileSignIn(String provider, String userId) {
        record("profileSignIn", provider, userId);
    }

    @Override
    public void profileSignOff() {
        record("profileSignOff");
    }

    @Override
    public void pay(double cash, double coin, int source) {
        record("pay", cash, coin, source);
    }

    @Override
    public void pay(double amount, String item, int number, double price, int source) {
        record("pay", amount, item, number, price, source);
    }

    @Override
    public void buy(String item, int count, double price) {
        record("buy", item, count, price);
    }

    @Override
    public void use(String item, int count, double price) {
        record("use", item, count, price);
    }

    @Override
    public void bonus(double cash, int source) {
        record("bonus", cash, source);
    }

    @Override
    public void bonus(String item, int count, double price, int source) {
        record("bonus", item, count, price, source);
    }

    @Override
    public void startLevel(String level) {
        record("startLevel", level);
    }

    @Override
    public void finishLevel(String level, String score) {
        record("finishLevel", level, score);
    }

    @Override
    public void failLevel(String level, String cause) {
        record("failLevel", level, cause);
    }

    @Override
    public void setPlayerLevel(int lv) {
        record("setPlayerLevel", lv);
    }

    @Override
    public void event(Context context, String eventId) {
        record("event", eventId);
    }

    @Override
    public void event(Context context, String eventId, String label) {
        record("event", eventId, label);
    }

    @Override
    public void event(Context context, String eventId, HashMap<String, String> hashMap) {
        record("event", eventId, hashMap);
    }

    @Override
    public void eventValue(Context context, String eventId, HashMap<String, String> hashMap, int nCounter) {
        record("eventValue", eventId, hashMap, nCounter);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        record("onActivityResult", requestCode, resultCode);
    }

    @Override
    public void onResume(Activity activity) {
        record("onResume", activity);
    }

    @Override
    public void onPause(Activity activity) {
        record("onPause", activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        record("onDestroy", activity);
    }
}

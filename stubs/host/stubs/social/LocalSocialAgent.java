package stubs.social;

import android.app.Activity;
import android.content.Intent;

import com.ralbeFen.BaseSocialAgent;
import com.ralbeFen.MD5Util;
import com.ralbeFen.SocialCallback;
import com.ralbeFen.SocialLoginResult;
import com.ralbeFen.SocialResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for a social plug-in (a sign-in and sharing service, not rebuilt here) that a game
 * packages; loaded through stubs/assets/wbSocialFiles. It signs in on the device: the user id is
 * the MD5 of the package name and the platform, and share, invite and ask answer with what was
 * asked. The lifecycle calls it gets are kept in {@link #calls}.
 */
public class LocalSocialAgent extends BaseSocialAgent {
    /** The platform id: 1, wx, the default of ConfigSocial.xml. */
    public static final int PLATFORM = 1;

    public final List<String> calls = new ArrayList<String>();
    private String userId;
    private int loginType;

    /** A result that carries fields of its own beside retCode and reason. */
    private static class MapResult extends SocialResult {
        final HashMap<String, String> fields = new HashMap<String, String>();

        MapResult(int code, String reason) {
            setCode(code);
            setReason(reason);
        }

        @Override
        public void fillMap(HashMap<String, String> parameter) {
            super.fillMap(parameter);
            parameter.putAll(fields);
        }
    }

    @Override
    public void init(Activity activity, Runnable callback) {
        super.init(activity, callback);
        callback.run();
    }

    @Override
    public int getPlatformId() {
        return PLATFORM;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    public Boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isLoggedIn() {
        return userId != null;
    }

    @Override
    public void requestPermission() {
        calls.add("requestPermission");
    }

    @Override
    public void login(SocialCallback callback) {
        loginWithPlatform(0, callback);
    }

    @Override
    public void loginWithPlatform(int platformData, SocialCallback callback) {
        userId = MD5Util.md5(activity.getPackageName() + ":" + PLATFORM, "UTF-8");
        loginType = platformData;
        SocialLoginResult result = new SocialLoginResult();
        result.setLoginType(platformData);
        callback.onResult(result);
    }

    @Override
    public void logout() {
        userId = null;
    }

    @Override
    public SocialResult getUserInfo() {
        if (userId == null) {
            return null;
        }
        MapResult result = new MapResult(0, "");
        result.fields.put("userId", userId);
        result.fields.put("loginType", String.valueOf(loginType));
        return result;
    }

    @Override
    public SocialResult getAccountInfo() {
        if (userId == null) {
            return null;
        }
        MapResult result = new MapResult(0, "");
        result.fields.put("accountId", PLATFORM + "_" + userId);
        return result;
    }

    @Override
    public void updateUserInfo(SocialCallback callback, int appfriends) {
        SocialResult info = getUserInfo();
        MapResult result = new MapResult(info == null ? 1 : 0, info == null ? "not logged in" : "");
        if (info != null) {
            info.fillMap(result.fields);
            result.fields.put("appfriends", String.valueOf(appfriends));
        }
        callback.onResult(result);
    }

    @Override
    public void updateUserInfo(SocialCallback callback) {
        updateUserInfo(callback, 0);
    }

    @Override
    public void share(HashMap<String, String> data, SocialCallback callback) {
        callback.onResult(echo(data));
    }

    @Override
    public void invite(HashMap<String, String> data, SocialCallback callback) {
        callback.onResult(echo(data));
    }

    @Override
    public void askPermission(int askId, String[] permissions, String title, String content, SocialCallback callback) {
        MapResult result = new MapResult(0, "");
        result.fields.put("askId", String.valueOf(askId));
        result.fields.put("permissions", Arrays.toString(permissions));
        callback.onResult(result);
    }

    /** Answers with the request's own entries; a request without a title fails. */
    private SocialResult echo(HashMap<String, String> data) {
        boolean ok = data.get("title") != null;
        MapResult result = new MapResult(ok ? 0 : 1, ok ? "" : "no title");
        result.fields.putAll(data);
        return result;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
    }

    @Override
    public void onActivityCreated(Activity activity) {
        calls.add("onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        calls.add("onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        calls.add("onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        calls.add("onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        calls.add("onActivityStopped");
    }

    @Override
    public void onActivityRestarted(Activity activity) {
        calls.add("onActivityRestarted");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        calls.add("onActivityDestroyed");
    }
}

package com.umeng.message;

import android.content.Context;

import com.umeng.message.tag.TagManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push service's client (a server that commands devices, not rebuilt here): one
 * per app. Registration answers at once with a device token made from the app's package name; tags
 * and aliases are kept here instead of on the server; the handlers set are kept so that a run can
 * hand them a message.
 */
public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager = new TagManager();
    private final Map<String, String> aliases = new HashMap<String, String>();
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
    private String deviceToken;
    private String resourcePackageName;
    private int displayNotificationNumber;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    /**
     * The real client gets the device token from the push server and answers through the callback
     * later; this stub answers before register returns, with the SHA-1 hex of the package name, so
     * every device running the same app gets the same token.
     */
    public void register(IUmengRegisterCallback callback) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(context.getPackageName().getBytes("UTF-8"));
            deviceToken = String.format("%040x", new BigInteger(1, digest));
            callback.onSuccess(deviceToken);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            callback.onFailure("-1", e.toString());
        }
    }

    public void onAppStart() {
        // do nothing: the launch statistics go to the push server
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void addAlias(String alias, String aliasType, UTrack.ICallBack callBack) {
        boolean ok = alias != null && alias.length() > 0;
        if (ok) {
            aliases.put(aliasType, alias);
        }
        callBack.onMessage(ok, ok ? aliasType + ":" + alias : "alias is empty");
    }

    public void setResourcePackageName(String packageName) {
        resourcePackageName = packageName;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getResourcePackageName() {
        return resourcePackageName;
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    /** The aliases set, by type. */
    public Map<String, String> getAliases() {
        return aliases;
    }
}

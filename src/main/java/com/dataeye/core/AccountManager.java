/*
 * Holds the one current account in static state, together with the tracker that times its online
 * session. Sdk.reportMode decides which account exists before a login. Sdk.init calls start. login
 * then replaces the account, starts a new tracker and moves the events waiting for a login into
 * Sdk's queue. logout closes the tracker and falls back to the placeholder account. The setters
 * write straight into the current account, whose fields Sdk copies into each queued record's
 * header.
 */
package com.dataeye.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 当前账号。DEFAULT 模式下账号id即 Uid；AFTER 模式下登录前为 _DESelf_DEFAULT_ACCOUNTID
 */
public class AccountManager {
    /**
     * Id of the account used while nobody is logged in; Sdk.endAccountSession records no session
     * for it.
     */
    static final String DEFAULT_ACCOUNT_ID = "_DESelf_DEFAULT_ACCOUNTID";

    /** A player's account and what the game sets on it. */
    public static class Account {
        public final String accountId;
        public int level;
        public boolean loggedIn;
        String extra = "";
        String gameServer = "";
        int accountType;
        int gender;
        int age;
        long lastPayTime;

        Account(String accountId) {
            this.accountId = accountId;
        }
    }

    /** The logged-in account's online time since it logged in or came back to the foreground. */
    public static class Tracker {
        private final String accountId;
        long start = DataUtils.currentTime();

        Tracker(String accountId) {
            this.accountId = accountId;
        }

        /** Records the online time so far; nothing more until the game is resumed. */
        public void finish() {
            // start is 0 after a finish, so a second finish adds no event until Sdk.resume sets
            // start again.
            if (start > 0) {
                Sdk.addEvent(Sdk.closed("_DESelf_Online", start, accountId));
                start = 0;
            }
        }
    }

    static Account account;
    public static Tracker tracker;

    /** Called by init: the Uid's account in DEFAULT mode, the placeholder in AFTER mode. */
    static void start() {
        // Mode 2 waits for a real login. Any other mode logs the device's Uid in at once, with
        // empty extra.
        if (Sdk.reportMode == 2) {
            account = new Account(DEFAULT_ACCOUNT_ID);
        } else {
            login(getUid(), "");
        }
    }

    public static Account getCurrent() {
        return account;
    }

    public static String getUid() {
        return getUid(Sdk.context);
    }

    /** The device's id, made once and kept in SharedPreferences. */
    public static String getUid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("dc_core", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            // A UUID without its dashes, 32 hex characters. commit writes it before returning.
            uid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("uid", uid).commit();
        }
        return uid;
    }

    public static String getAccountId() {
        return account == null ? "" : account.accountId;
    }

    public static String getChannel() {
        return Sdk.channel;
    }

    public static boolean isLoggedIn() {
        return account != null && account.loggedIn;
    }

    /** In AFTER mode nothing is sent before the account logs in. */
    public static boolean isUploadDeferred() {
        return Sdk.reportMode == 2 && !isLoggedIn();
    }

    public static void login(String accountId, String extra) {
        account = new Account(accountId);
        account.loggedIn = true;
        account.extra = extra;
        tracker = new Tracker(accountId);
        Sdk.loginTime = Sdk.now();
        // Runs only after the new account is set and logged in, so the released events are queued
        // under this account's header.
        Sdk.releaseBeforeLoginEvents();
    }

    public static void logout() {
        if (tracker != null) {
            tracker.finish();
        }
        account = new Account(DEFAULT_ACCOUNT_ID);
        tracker = null;
    }

    public static void setLevel(int level) {
        // account is null until start or login has run, so each setter needs a successful Sdk.init
        // first.
        account.level = level;
    }

    public static void setAccountType(int accountType) {
        account.accountType = accountType;
    }

    public static void setGameServer(String gameServer) {
        account.gameServer = gameServer;
    }

    public static void setGender(int gender) {
        account.gender = gender;
    }

    public static void setAge(int age) {
        account.age = age;
    }

    public static void setLastPayTime(long seconds) {
        account.lastPayTime = seconds;
    }
}

package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.AccountManager;
import com.dataeye.core.DebugLog;
import com.dataeye.core.SdkLog;
import com.dataeye.core.Sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置角色账号，角色等级，角色所在服务器，添加删除标签等账号信息。
 */
public class DCAccount {

    /**
     * 设置游戏里角色的账号信息(登录方式)，主要用于统计当前角色账号的一个登录类型
     * 
     * @param accountType
     */
    public static void setAccountType(int accountType) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.setAccountType() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.setAccountType(accountType);
        DebugLog.trace("DCAccount_setAccountType");
    }

    // 账户id
    public static final String ACCOUNT_ID_KEY = "_DES_AccountId";

    // 登录时间
    public static final String LOGIN_TIME_KEY = "_DES_LoginTime";

    /**
     * 设置账号id
     * 
     * @param accountId
     *            账号ID。如果同一个手机多次调用此方法切换到不同的账号，之前的账号则默认登出，开始统计新的账号登录
     */
    public static void login(String accountId) {
        loginWithExtra(accountId, "");
    }

    /**
     * 设置游戏玩家的账号ID
     * 
     * @param accountId
     *            账号ID，为空时使用Uid。如果同一个手机多次调用此方法切换到不同的账号，之前的账号则默认登出，开始统计新的账号登录
     * @param extra
     *            账号其他信息
     */
    public static void loginWithExtra(String accountId, String extra) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.login() fail , DataEye SDK need init first!");
            return;
        }

        // DEFAULT mode (1) ignores explicit logins. Only AFTER mode (2), chosen through
        // DCAgent.setReportMode before init, goes on to the account switch below.
        if (Sdk.reportMode == 1) {
            AccountManager.getUid();
            SdkLog.info("Invoke DCAccount.login() Ignored, because ReportMode is DEFAULT , please invoke ");
            return;
        }

        //accountId为null或""时自动获取Uid作为AccountId上传
        if (TextUtils.isEmpty(accountId)) {
            accountId = AccountManager.getUid();
            SdkLog.log("login", "loginWithAccountId", "warning", "ReportMode=AFTER_MODE, accountId=null , so accountId=Uid");
        }

        // 当前账号id
        String currentAccountId = AccountManager.getAccountId();
        // There are three cases: the current id is the Uid, the current id equals the new id, or
        // the current id is a different account. Only the last one ends the previous account
        // session.
        if (!currentAccountId.equals(AccountManager.getUid())) {
            // A repeated login with the same id skips AccountManager.login, but the login event
            // and flush below still run.
            if (accountId.equals(currentAccountId)) {
                SdkLog.debug("Invoke DCAccount.login() warring, " + accountId + " repeat login ");
            } else {
                // The _DESelf_DEFAULT_ACCOUNTID placeholder has no session of its own, so no
                // session end is sent for it.
                if (!currentAccountId.equals("_DESelf_DEFAULT_ACCOUNTID")) {
                    Sdk.endAccountSession(AccountManager.getCurrent(), Sdk.currentSession);
                    if (AccountManager.tracker != null) {
                        AccountManager.tracker.finish();
                    }
                }
                // The current page is ended before AccountManager.login changes the account.
                Sdk.endCurrentPage();
                AccountManager.login(accountId, extra);
                SdkLog.info("Invoke DCAccount.login() success, accountid:" + accountId);
            }
        } else {
            Sdk.endCurrentPage();
            AccountManager.login(accountId, extra);
            SdkLog.info("Invoke DCAccount.login() success, accountid:" + accountId);
        }

        DebugLog.trace("DCAccount_login");
        long loginTime = Sdk.now();

        // 内置的登录事件
        Map<String, String> loginData = new HashMap<String, String>();
        loginData.put(ACCOUNT_ID_KEY, "" + accountId);
        loginData.put(LOGIN_TIME_KEY, "" + loginTime);
        // This event is queued for every login that passes the mode check, including a repeated
        // one.
        DCEvent.onEventMap("_DESelf_Account_Login", loginData);

        Sdk.flush(false);
    }

    /**
     * 用于上报账号退出
     */
    public static void logout() {
        // Unlike the other setters, logout does not check Sdk.initialized. It relies only on the
        // mode and isLoggedIn.
        if (Sdk.reportMode == 1) {
            SdkLog.info("Invoke DCAccount.logout() Ignored, because ReportMode is DEFAULT");
            return;
        }

        // The session is ended before AccountManager.logout, while getCurrent still returns the
        // account being closed.
        if (AccountManager.isLoggedIn()) {
            Sdk.endAccountSession(AccountManager.getCurrent(), Sdk.currentSession);
            AccountManager.logout();
        }

        DebugLog.trace("DCAccount_logout");
    }

    /**
     * 设置游戏角色等级，角色等级在发生变化时也需要调用
     * 
     * @param level
     *            玩家当前等级，不能小于当前等级
     */
    public static void setLevel(int level) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.setLevel() fail , DataEye SDK need init first!");
            return;
        }

        int oldLevel = AccountManager.getCurrent().level;
        // Levels only move upward. A repeated value or a lower value is rejected without sending
        // any event.
        if (oldLevel == level) { // 避免重复设置
            SdkLog.warn("Invoke DCAccount.setLevel() fail ,same level set again! ");
            return;
        } else if (oldLevel > level) { // 不允许小等级覆盖大等级
            SdkLog.warn("Invoke DCAccount.setLevel() fail ,new level is less than the current level! ");
            return;
        } else {
            // 结束旧的等级事件，并记录在该等级停留的时长
            long timeInLevel = Sdk.getLevelDuration(oldLevel);
            if (oldLevel > 0) {
                Map<String, String> oldData = new HashMap<String, String>();
                oldData.put("endLevel", String.valueOf(level));
                oldData.put("spendTimeInLevel", String.valueOf((timeInLevel / 1000L) + 1));
                // The end event uses the old level as its label, so it pairs with the begin event
                // that used the same label when that level was set.
                DCEvent.onEventEndLabeledMap("_DESelf_Level", oldData, String.valueOf(oldLevel));
                Sdk.clearLevel(oldLevel);
            }

            // A target of 0 or below is never stored. This case can only happen when the old level
            // was negative.
            if (level > 0) {
                // 设置新等级，并记录新等级的开始时间
                AccountManager.setLevel(level);
                Map<String, String> newData = new HashMap<String, String>();
                newData.put("startLevel", String.valueOf(level));
                DCEvent.onEventBeginLabeledMap("_DESelf_Level", newData, String.valueOf(level));
                Sdk.startLevel(level);

                Sdk.flush(false);
            }
        }

        DebugLog.trace("DCAccount_setLevel");
    }

    /**
     * 记录账号所在的服务器
     * 
     * @param gameServer
     *            玩家当前所在服务器
     */
    public static void setGameServer(String gameServer) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.setGameServer() fail , DataEye SDK need init first!");
            return;
        }
        if (TextUtils.isEmpty(gameServer)) {
            SdkLog.warn("Invoke DCAccount.setGameServer() fail , gameServer is empty!");
            return;
        }
        AccountManager.setGameServer(gameServer);

        DebugLog.trace("DCAccount_setGameServer");
    }

    /**
     * 添加标签，subTag 可以为 null
     *
     * @param tag
     * @param subTag
     */
    public static void tag(String tag, String subTag) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.tag() fail , DataEye SDK need init first!");
            return;
        }

        // An empty tag sends nothing and logs nothing. subTag is added only when it is non-empty.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        Map<String, String> tagData = new HashMap<String, String>();
        tagData.put("tag", tag);
        if (!TextUtils.isEmpty(subTag)) {
            tagData.put("subTag", subTag);
        }

        DCEvent.onEventMap("_DESelf_addTag", tagData);

        DebugLog.trace("DCAccount_tag");
    }

    /**
     * 设置游戏角色性别，取值参考 DCGender.GENDER_UNKNOWN、DCGender.GENDER_MALE、DCGender.GENDER_FEMALE
     * 
     * @param gender
     *            DCGender.GENDER_MALE：1 DCGender.GENDER_FEMALE：2
     *            DCGender.GENDER_UNKNOWN：0
     */
    public static void setGender(int gender) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.setGender() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.setGender(gender);
        DebugLog.trace("DCAccount_setGender");
    }

    /**
     * 去除标签，subTag 为空时只上报 tag
     * 
     * @param tag
     * @param subTag
     */
    public static void unTag(String tag, String subTag) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.unTag() fail , DataEye SDK need init first!");
            return;
        }

        // This method follows the same rules as tag(). Only the event id differs.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        Map<String, String> tagData = new HashMap<String, String>();
        tagData.put("tag", tag);
        if (!TextUtils.isEmpty(subTag)) {
            tagData.put("subTag", subTag);
        }

        DCEvent.onEventMap("_DESelf_removeTag", tagData);

        DebugLog.trace("DCAccount_unTag");
    }

    /**
     * 设置年龄
     * 
     * @param age
     */
    public static void setAge(int age) {
        if (!Sdk.initialized) {
            SdkLog.warn("Invoke DCAccount.setAge() fail , DataEye SDK need init first!");
            return;
        }
        AccountManager.setAge(age);
        DebugLog.trace("DCAccount_setAge");
    }

    /**
     * 获取当前账号id
     * 
     * @return 当前账号id
     */
    public static String getAccountId() {
        if (Sdk.initialized) {
            DebugLog.trace("DCAgent_getAccountId");
            return AccountManager.getAccountId();
        } else {
            SdkLog.warn("Invoke DCAccount.getAccountId() fail , DataEye SDK need init first!");
            // Before init this returns an empty string instead of calling AccountManager.
            return "";
        }
    }
}

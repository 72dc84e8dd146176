/*
 * Exposes static methods that forward each call to the SocialManager singleton, mostly under
 * different method names. It also declares native callbacks whose bodies live in native code
 * reached through JNI. Every forwarding method that takes eAgentType passes it through unchanged,
 * and SocialManager decides what each value means.
 */
package com.ralbeFen;

import java.util.HashMap;

/**
 * 用于直接与引擎交互的SocialManager等效类
 *
 */
public final class SocialManagerNative {
    public static void init() {
    }

    public static boolean isSupportSocialAgent(int eAgentType) {
        return SocialManager.getInstance().isAgentAvailable(eAgentType);
    }

    public static boolean isInited(int eAgentType) {
        // Forwards to isAgentSupported, while isSupportSocialAgent above uses isAgentAvailable.
        return SocialManager.getInstance().isAgentSupported(eAgentType);
    }

    public static boolean isLogined(int eAgentType) {
        return SocialManager.getInstance().isAgentLoggedIn(eAgentType);
    }
    public static void openApplication(int eAgentType) {
        SocialManager.getInstance().requestPermission(eAgentType);
    }

    public static void login(int eAgentType) {
        SocialManager.getInstance().login(eAgentType);

    }
    public static void login(int eAgentType, int platform) {
        SocialManager.getInstance().loginWithPlatform(eAgentType, platform);
    }
    public static void logout(int eAgentType) {
        SocialManager.getInstance().logout(eAgentType);
    }
    public static void updateUserInfo(int eAgentType, int type) {
        SocialManager.getInstance().updateUserInfo(eAgentType, type);
    }

    public static HashMap<String, String> getLoginResult(int eAgentType) {
        // Returns SocialManager.getUserInfo's map, while getUserInfo below returns
        // getAccountInfo's map.
        return SocialManager.getInstance().getUserInfo(eAgentType);
    }

    public static HashMap<String, String> getUserInfo(int eAgentType) {
        return SocialManager.getInstance().getAccountInfo(eAgentType);
    }

    public static void setUserInfo(int eAgentType, HashMap<String, String> data) {
        // The map is handed to sendEvent as the same object.
        SocialManager.getInstance().sendEvent(eAgentType, data);
    }

    public static void share(HashMap<String, String> params) {
        SocialManager.getInstance().share(params);
    }
    public static void invite(HashMap<String, String> params) {
        SocialManager.getInstance().invite(params);
    }

    /**
     * 查询邀请功能是否可用
     * @param parameter - 参数
     */
    public static Boolean inviteEnable(HashMap<String, String> parameter) {
        // The parameter map goes to isPlatformReady unchanged and its answer is returned as is.
        return SocialManager.getInstance().isPlatformReady(parameter);
    }

    public static void askPeopleForSomething(int eAgentType, String[] permissions,String strItemName, String strDialogContent,int requestId) {
        // Reorders the arguments: requestId moves first and eAgentType last in the askPermission
        // call, so a change to either signature must keep this mapping.
        SocialManager.getInstance().askPermission(requestId, permissions, strItemName, strDialogContent, eAgentType);
    }

    public static void launchMiniProgram(int eAgentType, String szAppId, String szMiniPath) {
        // Passes the app id and path to sendMessage in the same order.
        SocialManager.getInstance().sendMessage(eAgentType, szAppId, szMiniPath);
    }

    /**
     * These are declared native, so a library providing them must be loaded before any is called,
     * or the call throws UnsatisfiedLinkError.
     */
    public static native void nativeOnLoginResult(int eAgentType, HashMap<String, String> parameter);
    public static native void nativeOnLoginStatusChanged(int eAgentType, int eAction);
    public static native void nativeOnUpdateUserInfoFinish(int eAgentType, HashMap<String, String> parameter);
    public static native void nativeOnUpdateFriendInfoFinish(int eAgentType, HashMap<String, String> parameter);
    public static native void nativeOnUpdateInviteFriendInfoFinish(int eAgentType, HashMap<String, String> parameter);
    public static native void nativeOnShareResult(HashMap<String, String> parameter);
    public static native void nativeOnInviteResult(HashMap<String, String> parameter);
    public static native void nativeOnAskResult(HashMap<String, String> parameter);
}

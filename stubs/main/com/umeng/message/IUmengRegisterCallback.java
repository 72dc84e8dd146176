package com.umeng.message;

/**
 * Stand-in for the push service's client (a server that commands devices, not rebuilt here):
 * the answer to PushAgent.register.
 */
public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String s, String s1);
}

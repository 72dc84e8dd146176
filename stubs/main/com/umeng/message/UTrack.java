package com.umeng.message;

/**
 * Stand-in for the push service's client (a server that commands devices, not rebuilt here):
 * holds the callback of the alias calls.
 */
public class UTrack {

    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}

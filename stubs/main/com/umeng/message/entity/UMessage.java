package com.umeng.message.entity;

/**
 * Stand-in for the push service's client (a server that commands devices, not rebuilt here):
 * a pushed message, as a run hands it to the handlers that PushAgent keeps.
 */
public class UMessage {
    public String title;
    public String text;
    public String ticker;
    public String custom;
    public int builder_id;
}

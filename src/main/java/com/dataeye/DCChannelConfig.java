package com.dataeye;

/**
 * 渠道配置取值，传递给 DCAgent.setChannelConfig(mode)
 */
public class DCChannelConfig {
    /**
     * These are plain ints, not an enum, so setChannelConfig accepts any int value.
     */
    public static final int CHANNEL_TYPE_0 = 0;

    public static final int CHANNEL_TYPE_1 = 1;

    public static final int CHANNEL_TYPE_2 = 2;

}

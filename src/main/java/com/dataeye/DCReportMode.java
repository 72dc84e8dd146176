package com.dataeye;

/**
 *  数据上报方式
 */
public class DCReportMode {

    /**
     * 实时上报。
     */
    public static final int MODE_REALTIME = 1;

    /**
     * 批量上报。
     */
    public static final int MODE_BATCH = 2;
}

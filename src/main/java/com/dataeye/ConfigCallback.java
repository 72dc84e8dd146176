package com.dataeye;

/**
 * 配置下发回调接口
 * 
 */

public interface ConfigCallback {

    /**
     * 当从服务器下发所有配置信息后，回调此接口
     */
    void onComplete();
}

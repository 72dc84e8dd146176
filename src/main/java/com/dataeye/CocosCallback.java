/*
 * Relays config-completion notices to DCCocos2dConfigParams.updateComplete().
 */
package com.dataeye;

/**
 * 通知Cocos2d-x配置更新完成
 * 
 */

class CocosCallback implements ConfigCallback {

    @Override
    public void onComplete() {
        DCCocos2dConfigParams.updateComplete();

    }

}

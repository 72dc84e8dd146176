/*
 * Tells Unity that config loading finished by sending the fixed string
 * "DataeyeConfigParamsComplete" to the target stored in DCUnityConfigParams.
 */
package com.dataeye;

import com.unity3d.player.UnityPlayer;

/**
 * 通知Unity配置更新完成
 * 
 */

class UnityCallback implements ConfigCallback {

	@Override
	public void onComplete() {
		UnityPlayer.UnitySendMessage(DCUnityConfigParams.unityObjectName, DCUnityConfigParams.unityMethodName,
				"DataeyeConfigParamsComplete");
	}

}

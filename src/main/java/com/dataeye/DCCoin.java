package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.AccountManager;
import com.dataeye.core.DebugLog;
import com.dataeye.core.SdkLog;
import com.dataeye.core.DataUtils;
import com.dataeye.core.Sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏货币统计。<br>
 */
public class DCCoin {
	/**
	 * 记录玩家游戏货币总量。<br>
	 * 
	 * @param total
	 *            玩家当前的游戏货币数量<br>
	 * @param coinType
	 *            可以为null<br>
	 */
	public static void setCoinNum(final long total, final String coinType) {
		// There is no init check here. The event goes through onEventMap either way, and trace
		// logging happens only after init.
		Map<String, String> setCoin = new HashMap<String, String>();
		setCoin.put("total", String.valueOf(total));
		setCoin.put("seq", String.valueOf(DataUtils.currentTime()));

		if (!TextUtils.isEmpty(coinType)) {
			setCoin.put("coinType", coinType);
		}

		DCEvent.onEventMap("_DESelf_Coin_Num", setCoin);

		if (Sdk.initialized) {
			DebugLog.trace("DCCoin_setCoinNum");
		}
	}

	/**
	 * 游戏币消费时使用，记录本次消费的游戏货币数量及消费事件。<br>
	 * 
	 * @param id
	 *            本次消耗货币的事件维度，如兑换的具体商品id<br>
	 * @param coinType
	 *            游戏虚拟币的分类，可以为null
	 * @param num
	 *            本次消耗了多少个游戏货币。<br>
	 * @param total
	 *            当前剩余多少游戏货币。<br>
	 */
	public static void lost(String id, String coinType, long num, long total) {
		// Before init, reportLost returns early, so neither the lost event nor the coin total is
		// sent.
		reportLost(id, coinType, num, total, null);
		if (Sdk.initialized) {
			DebugLog.trace("DCCoin_lost");
		}
	}

	/**
	 * 游戏币消费时使用，记录本次消费的游戏货币数量、消费事件及关卡Id。<br>
	 * 
	 * @param id
	 *            本次消耗货币的事件维度，如兑换的具体商品id<br>
	 * @param coinType
	 *            游戏虚拟币的分类，可以为null
	 * @param num
	 *            本次消耗了多少个游戏货币。
	 * @param total
	 *            当前剩余多少游戏货币。
	 * @param levelsId
	 *            当前关卡id，为空时相当于直接调用lost。
	 */
	public static void lostInLevel(String id, String coinType, long num, long total, String levelsId) {
		reportLost(id, coinType, num, total, levelsId);
		if (Sdk.initialized) {
			DebugLog.trace("DCCoin_lostInLevel");
		}
	}

	/**
	 * 游戏获取货币时使用。<br>
	 * 
	 * @param id
	 *            本次获取货币的事件维度<br>
	 * @param coinType
	 *            游戏虚拟币的分类，可以为null
	 * @param num
	 *            本次获得的游戏货币
	 * @param total
	 *            当前总共多少游戏货币
	 */
	public static void gain(String id, String coinType, long num, long total) {
		reportGain(id, coinType, num, total, null);
		if (Sdk.initialized) {
			DebugLog.trace("DCCoin_gain");
		}
	}

	/**
	 * 游戏获取货币时使用，并记录关卡id。<br>
	 * 
	 * @param id
	 *            本次获取货币的事件维度，如商品id、任务id<br>
	 * @param coinType
	 *            游戏虚拟币的分类，可以为null
	 * @param num
	 *            本次获得的游戏货币
	 * @param total
	 *            当前总共多少游戏货币
	 * @param levelsId
	 *            关卡id，为空时按照gain 统计
	 */
	public static void gainInLevel(String id, String coinType, long num, long total, String levelsId) {
		reportGain(id, coinType, num, total, levelsId);
		if (Sdk.initialized) {
			DebugLog.trace("DCCoin_gainInLevel");
		}
	}

	private static void reportLost(String id, String coinType, long num, long total, String levelsId) {
		if (!Sdk.initialized) {
			SdkLog.warn("Invoke DCCoin.lost() fail , DataEye SDK need init first!");
			return;
		}
		Map<String, String> lostCoin = new HashMap<String, String>();
		lostCoin.put("id", id);
		lostCoin.put("num", String.valueOf(num));

		if (!TextUtils.isEmpty(coinType)) {
			lostCoin.put("coinType", coinType);
		}

		if (!TextUtils.isEmpty(levelsId)) {
			lostCoin.put("levelsId", levelsId);
		}

		// Level 0 means no level is set, so accountLevel is left out.
		if (AccountManager.getCurrent().level != 0) {
			lostCoin.put("accountLevel", String.valueOf(AccountManager.getCurrent().level));
		}

		DCEvent.onEventMap("_DESelf_Coin_Lost", lostCoin);

		// Each lost or gain call sends two events: the change itself and the new total.
		setCoinNum(total, coinType);
	}

	private static void reportGain(String id, String coinType, long num, long total, String levelsId) {
		if (!Sdk.initialized) {
			SdkLog.warn("Invoke DCCoin.gain() fail , DataEye SDK need init first!");
			return;
		}
		Map<String, String> gainCoin = new HashMap<String, String>();
		gainCoin.put("id", id);
		gainCoin.put("num", String.valueOf(num));

		if (!TextUtils.isEmpty(levelsId)) {
			gainCoin.put("levelsId", levelsId);
		}

		if (AccountManager.getCurrent().level != 0) {
			gainCoin.put("accountLevel", String.valueOf(AccountManager.getCurrent().level));
		}

		if (!TextUtils.isEmpty(coinType)) {
			gainCoin.put("coinType", coinType);
		}

		DCEvent.onEventMap("_DESelf_Coin_Gain", gainCoin);

		setCoinNum(total, coinType);
	}
}

/*
 * A static bridge between native code and PayManager. Native callers start payments, read or
 * switch pay types and trigger the exit and restart actions. init installs listeners that push pay
 * results and agents' fee XML back out through the native methods. init does nothing until
 * PayManager has a context, so it must run after that context is set.
 */
package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class PayManagerNative {
	public static PayManager.PayResultListener sResultCallback;
	
	public static void init() {
		if (PayManager.getInstance().getContext() == null) return;
		
		PayManager.getInstance().setPayResultListener(new PayManager.PayResultListener() {
			@Override
            public void onPayResult(PayParams params) {
				// Native code receives the result as a string map first, and the optional Java
				// listener is called afterwards with the same params.
				nativeOnPayFinish(PayParams.toMap(params));
				if (sResultCallback != null) sResultCallback.onPayResult(params);
			}
			@Override
            public void onAgentChanged(BasePayAgent agent) {
				String data = agent.getRawFeeXml();
				// An agent without raw fee XML sends nothing to native code but still reaches the
				// Java listener.
				if (data != null)
					nativeInsertFeeInfo(agent.getPayId(), data);
				
				if (sResultCallback != null) sResultCallback.onAgentChanged(agent);
			}
		});
		
		PayManager.getInstance().setConfirmExitCallback(new Runnable() {
			@Override
			public void run() {
				nativeOnGameExit();
			}
		});
	}
	
	public static void setQPayOnOff(int payType) {
		PayManager.getInstance().refreshPayType(payType);
	}
	
	public static void initByCtrlType(final int type) {
		final Context context = PayManager.getInstance().getContext();
		// The stored context must be an Activity, because it is cast to post resolvePayType to the
		// UI thread; a null context skips the call.
		if (context != null) ((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				PayManager.getInstance().resolvePayType(type);
			}
		});
	}
	
	public static void setSecondPay(boolean enable) {
		// Only true changes anything; false leaves the SDK state as it was.
		if (enable) PayManager.getInstance().setSdkState(1);
	}
	
	public static int getPayOperator() {
		return PayTools.getOperator(PayManager.getInstance().getContext());
	}

	public static int getMarketType() {
		return PayManager.getInstance().getMarketChannel();
	}
	
	public static int getDefaultPayType() {
		return PayManager.getInstance().getCurrentPayType();
	}
    public static void setDefaultPayType(int id) {
           PayManager.getInstance().setFallbackPayType(id);
    }


	public static void orderPay(HashMap<String, String> data) {
		// The PayParams map rules apply here: unknown keys are dropped and a malformed number
		// throws.
		PayParams params = new PayParams(data);
		PayManager.getInstance().pay(params);
	}

	public static boolean isMoreGame() {
		return PayManager.getInstance().hasRestartCallback();
	}

	public static void openMoreGame() {
		PayManager.getInstance().runRestartCallback();
	}

	public static boolean isExitGame() {
		return PayManager.getInstance().hasExitCallback();
	}

	public static void openExitGame() {
		PayManager.getInstance().onBackPressed();
	}
	
	public static void showText(final String text) {
		final Context context = PayManager.getInstance().getContext();
		// Empty text shows nothing. Otherwise the toast is posted to the stored Activity's UI
		// thread.
		if (context == null || text.length() <= 0) return;
		
		((Activity)context).runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void setPayResultCallback(PayManager.PayResultListener callback) {
		sResultCallback = callback;
	}

	/**
	 * Declared native, so these are implemented outside Java and bound through JNI.
	 */
	public static native void nativeInsertFeeInfo(int payType, String xmlString);
	public static native void nativeOnPayFinish(HashMap<String, String> data);
	public static native void nativeOnGotInventoryFinish(HashMap<String, String> data);
	public static native void nativeOnGameExit();
}

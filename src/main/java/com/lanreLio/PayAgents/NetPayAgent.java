/*
 * A payment agent that charges nothing itself: a pay request opens a discount dialog offering the
 * agents that PayManager.findAgent returns for 11 and 10. Each is offered only when it reports
 * isPaid and a fee for the requested id and price. Picking a button hands a copy of the request to
 * that agent and closes the dialog. canPay loads this agent's fee data and notifies PayManager.
 * While isPaid is false, doPay only reports result -2.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.extra.DiscountDailog;
import com.lanreLio.BasePayAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;

public class NetPayAgent extends BasePayAgent {

	public static final int PAY_ID = 13;
	public static final int PAY_CHANNEL = 2;

	public static final String FEE_FILE_NAME = "feedata_wx.xml";

	public NetPayAgent() {
	}
	
	/**
	 * Returns true at once when isPaid is already true. Otherwise it returns true only if
	 * initFeeInfo succeeds, and in that case it first notifies PayManager and runs beginPay. It
	 * returns false otherwise.
	 */
	@Override
	public boolean canPay(Activity activity) {
		if (!isPaid()) {
			if (initFeeInfo(activity)) {
				PayManager.getInstance().notifyAgentChanged(this);
				beginPay();
				return true;
			}
			return false;
		}
		
		return true;
	}
	
	@Override
	public void doPay(final Activity activity, final PayParams params) {
		if (!isPaid()) {
			// Result -2 makes PayParams set reason to its still-initialising message before the
			// params are handed to onPaySuccess.
			params.setPayResult(-2);
			onPaySuccess(params);
			return;
		}
		
		final Context context = params.getContext();
		int currentPayId = params.getPayId();
		int currentPayPrice = params.getPayPrice();
		String currentDesc = params.getPayDesc();
		
		int buttonCount = 0;
		final DiscountDailog dialog = new DiscountDailog(context, currentPayPrice, currentDesc);
		dialog.setTitle("第三方支付更优惠");
		
		final BasePayAgent wxpay = PayManager.getInstance().findAgent(11);
		final BasePayAgent alipay = PayManager.getInstance().findAgent(10);

		dialog.setGiftPercent(params.getGiftCoinPercent());

		if (wxpay != null && wxpay.isPaid() && wxpay.hasFeeWithPrice(currentPayId, currentPayPrice)) {
			buttonCount ++;
			final PayParams wxPayParams = new PayParams();
			wxPayParams.setContext(params.getContext());
			wxPayParams.setPayId(params.getPayId());
			wxPayParams.setPayPrice(params.getPayPrice());
			wxPayParams.setPayDesc(params.getPayDesc());
			// Each forwarded copy carries payTimes 2 and the target agent's id as payType. Price,
			// id, description, gift percent and user data come from the original request.
			wxPayParams.setPayTimes(2);
			wxPayParams.setPayType(11);
			wxPayParams.setGiftCoinPercent(params.getGiftCoinPercent());
			wxPayParams.setUserdata(params.getUserdata());
			
			dialog.setWxClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wxpay.doPay(activity, wxPayParams);
					dialog.dismiss();
				}
			});
		}
		if (alipay != null && alipay.isPaid() && alipay.hasFeeWithPrice(currentPayId, currentPayPrice)) {
			buttonCount ++;
			final PayParams aliPayParams = new PayParams();
			aliPayParams.setContext(params.getContext());
			aliPayParams.setPayId(params.getPayId());
			aliPayParams.setPayPrice(params.getPayPrice());
			aliPayParams.setPayDesc(params.getPayDesc());
			aliPayParams.setPayTimes(2);
			aliPayParams.setPayType(10);
			aliPayParams.setGiftCoinPercent(params.getGiftCoinPercent());
			aliPayParams.setUserdata(params.getUserdata());
			
			dialog.setZfbClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alipay.doPay(activity, aliPayParams);
					dialog.dismiss();
				}
			});
		}

		// When neither agent qualifies, the dialog is never shown and nothing further happens for
		// this request.
		if (buttonCount > 0) dialog.show();
	}
	
	@Override
	public int getPayId() {
		return PAY_ID;
	}
	@Override
	public int getPayChannel() {
		return PAY_CHANNEL;
	}
	
	@Override
	public String getFeeFileName() {
		return FEE_FILE_NAME;
	}
}

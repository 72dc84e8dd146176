/*
 * Declares an agent that can never pay: doPay does nothing and canPay is false, while it reports
 * pay id 50 on pay channel 1 and has no fee file.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayParams;

/** An operator SMS agent (pay channel 1) packaged in the dex only: loading it asks for SEND_SMS. */
public class SmsProbeAgent extends BasePayAgent {
	@Override
	public void doPay(Activity activity, PayParams payParam) {
	}

	@Override
	public boolean canPay(Activity activity) {
		return false;
	}

	@Override
	public int getPayId() {
		return 50;
	}

	@Override
	public int getPayChannel() {
		return 1;
	}

	@Override
	public String getFeeFileName() {
		return null;
	}
}

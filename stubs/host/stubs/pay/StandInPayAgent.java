package stubs.pay;

import android.app.Activity;

import com.lanreLio.BasePayAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;

/**
 * Stand-in for a third-party billing service that NetPayAgent hands purchases to (the service is
 * not rebuilt). It loads its fee file and becomes ready like any agent, but it answers every
 * purchase unpaid (result 1 with a reason) unless a test's own call to answerPaid(true) says
 * otherwise. Loaded from its descriptor in stubs/assets/wbPayFiles, for runs and tests only.
 */
public abstract class StandInPayAgent extends BasePayAgent {

	private static boolean answerPaid = false;

	/** Only a test calls this. */
	public static void answerPaid(boolean paid) {
		answerPaid = paid;
	}

	@Override
	public boolean canPay(Activity activity) {
		if (!isPaid()) {
			if (!initFeeInfo(activity)) {
				return false;
			}
			beginPay();
		}
		return true;
	}

	@Override
	public void doPay(Activity activity, PayParams params) {
		if (answerPaid) {
			params.setPayResult(0);
			params.setTradeId("standin-" + System.currentTimeMillis());
		} else {
			params.setPayResult(1);
			params.setReason("stand-in billing: not paid");
		}
		onPaySuccess(params);
	}

	@Override
	public int getPayChannel() {
		return 2;
	}
}

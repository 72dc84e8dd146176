/*
 * Serves as the base for payment channel agents. A subclass names its fee file, channel and pay
 * id, and implements doPay and canPay. This class loads the fee list through FeeInfo, tracks the
 * paying and paid flags and reports results to PayManager. initFeeInfo must run before hasFee or
 * getRawFeeXml, since feeInfo starts null. The inner PayAgentRecord keeps per-channel day, month
 * and total spend in SharedPreferences and is fed by onPaySuccess. The lifecycle hooks are empty
 * defaults, and showToast needs an activity to have been captured first.
 */
package com.lanreLio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.selnoVio.MmChnlManager;

import java.util.Calendar;

public abstract class BasePayAgent {
	
	public boolean isPaid() {
		return paid;
	}
	
	public String getRawFeeXml() {
		return feeInfo.getRawXml();
	}
	
	public FeeInfo getFeeInfo() {
		return feeInfo;
	}


	/**
	 * Stores the context as the activity only when none is stored yet and it is an Activity, so a
	 * later call with another Activity keeps the first one; showToast posts to this stored
	 * activity.
	 */
	protected boolean initFeeInfo( Context context ) {
		if ( activity == null && context != null && context instanceof Activity ) {
			activity = (Activity)context ;
		}
		return loadFeeInfo( context, getFeeFileName() );
	}

	/**
	 * Replaces any earlier FeeInfo with a fresh one, so entries never pile up across reloads;
	 * returns false when the file could not be read or held no feeinfo entries.
	 */
	protected boolean loadFeeInfo(Context context, String feeFileName) {
		feeInfo = new FeeInfo();
		feeInfo.parse(context, feeFileName);
		return feeInfo.getItemCount() > 0;
	}
	
	/**
	 * True only when one entry matches both id and price; unlike hasFee, this returns false when
	 * fees were never loaded.
	 */
	public boolean hasFeeWithPrice( int propId, int price ) {
		if ( feeInfo==null ) return false;
		return null != feeInfo.getItemByIdAndPrice(propId, price);
	}

	/**
	 * getItemsById returns null rather than an empty list when no entry has the id, so the null
	 * test is the whole check.
	 */
	public boolean hasFee( int propId ) {
		return feeInfo.getItemsById( propId ) != null;
	}

	/**
	 * Stays null unless a subclass creates one; onPaySuccess skips recording while it is null.
	 */
	protected PayAgentRecord record = null;
	protected FeeInfo feeInfo = null;
	protected Activity activity = null;
	
	//是否正在付费过程中
	private boolean paying = false;
	public boolean isPaying() {
		return paying;
	}
	/**
	 * Sets both paid and paying before the channel pays and tells PayManager the agent changed;
	 * nothing in this class resets paying afterwards.
	 */
	public void beginPay() {
		paid = true;
		paying = true;
		PayManager.getInstance().notifyAgentChanged(this);
	}
	
	//是否已经付过费
	protected boolean paid = false;

	
	// 各个通道的支付接口
	public abstract void doPay( Activity activity, PayParams payParam );
	
	public abstract boolean canPay( Activity activity ) ;
	
	/**
	 * Updates the record first and notifies PayManager second, so listeners see counters that
	 * already include this pay (recordPay itself counts only a result of 0).
	 */
	public void onPaySuccess( PayParams payParam ) {
		if(record != null){
			record.recordPay( payParam );
		}
		PayManager.getInstance().notifyPayResult(payParam);
	}
	
	public abstract int getPayId();

	public abstract int getPayChannel();
	
	public abstract String getFeeFileName();
	
	public boolean needsConfirm() {
		return false;
	}
	
	// 扩展的回调事件
	public void onActivityCreate(Activity activity) {
		//do nothing
	}
	public void onActivityResume(Activity activity) {
		//do nothing
	}
	
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		//do nothing
	}
	
	public void onNewIntent(Intent intent) {
		//do nothing
	}
	
	public void onActivityPause(Activity activity) {
		// do nothing
	}
	public void onActivityRestart(Activity activity) {
		// do nothing
	}
	public void onActivityStop(Activity activity) {
		// do nothing
	}
	public void onActivityDestroy(Activity activity) {
		//do nothing
	}
	
	/**
	 * Per-channel spend ledger in a SharedPreferences file named by the channel string: Price_Day,
	 * Price_Month and Price_All hold running sums, and LastPayMillis holds the time of the last
	 * successful pay. The day and month sums are zeroed lazily, on construction and before each
	 * record.
	 */
	public class PayAgentRecord {
		private SharedPreferences prefs = null;
		
		/**
		 * Needs PayManager to already hold a context; resets stale counters at once, so reads
		 * right after construction see current values.
		 */
		public PayAgentRecord( String channel ) {
			prefs = PayManager.getInstance().getContext().getApplicationContext().getSharedPreferences( channel , 0 );
			resetExpiredCounters();
		}
		
		/**
		 * The reset check runs for every result, but only a result of 0 adds to the sums and moves
		 * LastPayMillis.
		 */
		public void recordPay(PayParams payParam ) {
			resetExpiredCounters();
			if(payParam.getPayResult() == 0){
				addPrice(payParam.getPayPrice());
				prefs.edit().putLong( "LastPayMillis", System.currentTimeMillis() ).commit();
			}
		}
		
		/**
		 * Compares today's day-of-year and month with those of LastPayMillis; with no stored time
		 * the default is now, so nothing resets. Example: last pay on 31 Jan, now 1 Feb: day 31 vs
		 * 32 and month 0 vs 1 both differ, so both sums are zeroed while Price_All is kept.
		 */
		void resetExpiredCounters() {
			Calendar calNow = Calendar.getInstance();
			long now = System.currentTimeMillis();
			calNow.setTimeInMillis( now );
			
			// get day of year
			int nowDayOfYear = calNow.get( Calendar.DAY_OF_YEAR );
			
			// get month of year
			int nowMonthOfYear = calNow.get( Calendar.MONTH );
			
			// Reuses the same Calendar, so the current day and month must be read before this line
			// overwrites its time.
			calNow.setTimeInMillis( prefs.getLong("LastPayMillis",now));
			
			// get day of LastPayMillis
			int lastDayOfYear = calNow.get( Calendar.DAY_OF_YEAR );
			
			// get month of LastPayMillis
			int lastMonthOfYear = calNow.get( Calendar.MONTH );

			
			// reset day of price record
			if ( nowDayOfYear != lastDayOfYear ) {
				prefs.edit().putInt("Price_Day", 0).commit();
			}

			// reset month of price record
			if ( nowMonthOfYear != lastMonthOfYear ) {
				prefs.edit().putInt("Price_Month",0).commit();
			}
		}
		
		/**
		 * Each getter runs before its own put, so all three sums grow by the same price; every
		 * commit writes synchronously.
		 */
		public void addPrice(int price) {
			prefs.edit().putInt("Price_Day", getDayPrice()+price).commit();
			prefs.edit().putInt("Price_Month", getMonthPrice()+price).commit();
			prefs.edit().putInt("Price_All", getTotalPrice()+price).commit();
		}
		
		// get price for day
		protected int getDayPrice() {
			return prefs.getInt("Price_Day",0);
		}
		
		/**
		 * A PayLimit value of exactly "false" turns the check off. Otherwise the day sum must
		 * exceed 6000, so a sum of exactly 6000 still passes. When the limit is reached, a toast
		 * asks the user to buy again tomorrow.
		 */
		public boolean isDayLimitReached() {
			String limit = MmChnlManager.nativeGetValue("PayLimit");
			if (limit != null && limit.equals("false") ) {
				return false;
			}
			boolean reached = getDayPrice() > 6000;
			
			if (reached) {
				showToast("今日已达限额，请明天再次购买！");
			}
			return reached;
		}
		
		/**
		 * Same rule with a month threshold of 15000: 15000 passes and 15001 is blocked, with a
		 * toast asking the user to buy next month.
		 */
		public boolean isMonthLimitReached() {
			String limit = MmChnlManager.nativeGetValue("PayLimit");
			if (limit != null && limit.equals("false") ) {
				return false;
			}
			boolean reached = getMonthPrice() > 15000;
			
			if (reached) {
				showToast("当月已达限额，请下月再次购买！");
			}
			return reached;
		}
		
		// get price for month
		public int getMonthPrice() {
			return prefs.getInt("Price_Month", 0);
		}
		
		// get total price
		public int getTotalPrice() {
			return prefs.getInt("Price_All", 0);
		}
		
		/**
		 * Blocks a pay within 15000 ms of the last successful one. A stored 0 means never paid,
		 * and a non-positive interval is not flagged. Example: last at 1000 and now at 10000 gives
		 * 9000, below 15000, so this returns true and shows a toast.
		 */
		public boolean isPayIntervalTooShort() {
			long now = System.currentTimeMillis();
			long last = prefs.getLong("LastPayMillis", 0);
			long interval = now - last;

			boolean bad = (last>0 && interval>0 && interval<15000);
			
			if ( bad ) {
				showToast("15秒内不能连续支付，请稍后再试！");
			}
			
			return bad;
		}
	}

	/**
	 * Posts to the stored activity's UI thread, so it can be called from any thread; if no
	 * activity was set, the dereference throws a NullPointerException.
	 */
	public void showToast(final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}

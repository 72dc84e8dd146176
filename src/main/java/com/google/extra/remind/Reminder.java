/*
 * Schedules local reminder notifications and tracks login-day statistics in one private
 * preferences file. init stores the context and alarm service and records the current time on a
 * background thread, taken from a web server's Date header; recordTime then updates the
 * consecutive and cumulative day counts and the last record time. The request day steps through 1,
 * 3, 7 and 15 each time the reminder alarm is handled, and isNeedRemind compares it with the time
 * since the last record; RemindReceiver uses that check to arm remindAfterMills, whose alarm
 * returns as a notification. startRepeatRemind and stopRepeatRemind separately manage wall-clock
 * alarms keyed by an id.
 */
package com.google.extra.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.google.dmservice.Defender;
import com.google.psoffers.ProgressNotify;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Reminder {

	/**
	 * Set by init; methods that use mContext or alarmManager need init to have run on this same
	 * instance.
	 */
	Context mContext;
	AlarmManager alarmManager;
	/**
	 * Starts false, so remindAfterMills does nothing until setRemindEnable(true) is called.
	 */
	boolean mEnable = false;
	public static Reminder getInstance() {
		// The holder class defers creating the instance until first use; RemindReceiver reaches
		// reminder state only through this instance.
		return RemindHolder.INSTANCE;
	}	
	private static final class RemindHolder {
		private static final Reminder INSTANCE = new Reminder();
	}
	public Reminder(){}
	
	public void setRemindEnable(boolean enable){
		mEnable = enable;
	}
	
	/**
	 * The enable check comes before the init check, so a disabled instance never throws even when
	 * uninitialised.
	 */
	protected void remindAfterMills(Context context,long mills) throws Exception{
		if(!mEnable){
			return;
		}
		if (context == null || alarmManager == null) {
			throw new Exception("Not Inited");
		}

		Intent intent = new Intent(context, RemindReceiver.class);
		intent.setAction(RemindReceiver.ALARM_ENABLE_ACTION);
		// Request code 0 with the same action means every call targets one pending broadcast, so a
		// new alarm replaces any earlier one scheduled here.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);

		// The alarm fires mills from now on the since-boot clock (ELAPSED_REALTIME) and does not
		// wake the device.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + mills, pIntent);
	}
	
	public String[] getStringArray(Context context) {
		try {
            // Reads every item element of the reminds.xml asset; each must have a child node
            // holding its text. IO and parser failures are caught and, like a file with no items,
            // give null.
            InputStream in = context.getAssets().open("reminds.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document;
            try {
                document = builder.parse(in);
            } finally {
                in.close();
            }
            Element root = document.getDocumentElement();
            NodeList items = root.getElementsByTagName("item");

            if (items.getLength() > 0) {
                String[] texts = new String[items.getLength()];
                
                for (int i = 0; i < items.getLength(); i++) {
                    Node item = items.item(i);
                    texts[i] = item.getFirstChild().getNodeValue();
                }

                return texts;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return null;
	}
	
	public String getRemindText(Context context){
		String[] strings = getStringArray(context);
		Random r = new Random();
		// nextInt needs a positive bound, which holds because an empty item list returns null
		// instead of an array.
		String defString = strings == null ? null : strings[r.nextInt(strings.length)];
		// A stored "RemindText" overrides the random pick from the asset, which is null without texts.
		return context.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE).getString(PREFERENCE_CONTENT, defString);
	}
	
	public void setRemindText(Context context,String text){
		Editor editor = context.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE).edit();
		editor.putString(PREFERENCE_CONTENT, text);
		// commit writes synchronously, so the next getRemindText sees the new text.
		editor.commit();
	}

	
	public void init(Context context) {
		mContext = context;
		alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// Recording runs on a worker thread, so the day counts update later, once the network call
		// completes.
		recordCurrentTime(context);
	}
	
	/**
	 * The address whose HTTP Date header gives the time: a setting, so that runs and tests can
	 * point it at this machine.
	 */
	private static String timeUrl = "http://www.baidu.com";

	public static void setTimeUrl(String url) {
		timeUrl = url;
	}

	public static long getBJTime() throws Exception{
		URL url = new URL(timeUrl); // 取得资源对象
		URLConnection uc = url.openConnection(); // 生成连接对象
		uc.connect(); // 发出连接
		// getDate returns the Date header in milliseconds since the epoch, or 0 when the header is
		// absent.
		return uc.getDate();
	}
	
	public static long getBJTimeIncLocal(){
		long bjTime = 0;
		try {
			bjTime = getBJTime();
		} catch (Exception e) {
			e.printStackTrace();
			RLog.i("get BJTime Failed!So use Local");
			// Any failure, network or otherwise, falls back to the device clock.
			bjTime = System.currentTimeMillis();
		}
		return bjTime;
		
	}
	
	public void recordCurrentTime(final Context context) {
		// Runs off the calling thread because the network call blocks; if it fails nothing is
		// recorded and the counts keep their last values.
		new Thread() {
			public void run() {
				try {
					if (context == null)
						return;
					recordTime(context, getBJTime());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

	/**
	 * mills1-mills2
	 * 
	 * @param mills1
	 * @param mills2
	 * @return 相差天数
	 */
	public static int compareDays(long mills1, long mills2) {
		// Compares calendar days in the default time zone, across years too. For example, Mar 2
		// minus Mar 1 gives 1, and Jan 1 minus the Dec 31 before it gives 1.
		TimeZone zone = TimeZone.getDefault();
		// Adding the zone offset before dividing shifts each instant to local time, and floorDiv
		// keeps days before the epoch correct.
		long day1 = Math.floorDiv(mills1 + zone.getOffset(mills1), DAY_MILLS);
		long day2 = Math.floorDiv(mills2 + zone.getOffset(mills2), DAY_MILLS);

		return (int) (day1 - day2);
	}
	
	/**
	 * One preferences file holds everything, and its name is also the key for the last record
	 * time.
	 */
	private final String PREFERENCE_RECORD = "RecordTime";
	private final String PREFERENCE_REQUEST_DAY = "RequestDay";
	private final String PREFERENCE_CONTENT = "RemindText";
	private final String PREFERENCE_CONTI_DAY = "ContiDays"; // 连续登陆天数
	private final String PREFERENCE_ADDUP_DAY = "AddupDays"; // 累计登陆天数
	
	private static final long DAY_MILLS = 86400000L;    //24 * 60 * 60 * 1000;
	
	private void recordTime(Context context, long mills) {
		Log.i("Reminder", "mills: " + mills);
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// With no record yet this is 0, so delta comes out large and positive.
		long lastRecordTime = preferences.getLong(PREFERENCE_RECORD, 0l);
		int contiDays = preferences.getInt(PREFERENCE_CONTI_DAY, 0);
		int addupDays = preferences.getInt(PREFERENCE_ADDUP_DAY, 0);
		int delta = compareDays(mills, lastRecordTime);

		// A gap of exactly one day extends the run, a larger gap restarts it at 1, and the same
		// day or an earlier clock leaves it unchanged; last Mar 1 with 3 days, now Mar 2 gives 4,
		// now Mar 5 gives 1.
		if (contiDays != 0) {
			if (delta == 1) {
				contiDays++;
			} else if(delta > 1) {
				contiDays = 1;
			}
		}else{
			contiDays = 1;
		}
		
		
		// Cumulative days grow by one for any later calendar day; with 5 recorded on Mar 1, a
		// visit on Mar 2 or on Mar 5 gives 6, and another visit on Mar 1 keeps 5.
		if(addupDays == 0){
			addupDays = 1;
		}else{
			if(delta > 0){
				addupDays++;
			}
		}
		
		editor.putInt(PREFERENCE_CONTI_DAY, contiDays);
		editor.putInt(PREFERENCE_ADDUP_DAY, addupDays);
		editor.putLong(PREFERENCE_RECORD, mills);
		
		int requestDay = preferences.getInt(PREFERENCE_REQUEST_DAY, 0);
		// The first record sets request day 1, so isNeedRemind can start returning true.
		if (requestDay == 0) {
			editor.putInt(PREFERENCE_REQUEST_DAY, 1);
		}
		editor.commit();
	}

	public void genarateRemindDay(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		int oldRequestDay = preferences.getInt(PREFERENCE_REQUEST_DAY, 0);
		int newRequestDay = oldRequestDay;

		// Cycles 0 to 1, 1 to 3, 3 to 7, 7 to 15 and 15 back to 1; any other stored value stays as
		// it is.
		if (oldRequestDay == 0) {
			newRequestDay = 1;
		} else if(oldRequestDay == 1){
			newRequestDay = 3;
		} else if(oldRequestDay == 3){
			newRequestDay = 7;
		} else if(oldRequestDay == 7){
			newRequestDay = 15;
		}else if(oldRequestDay == 15){
			newRequestDay = 1;
		}
		editor.putInt(PREFERENCE_REQUEST_DAY, newRequestDay);
		editor.commit();

		// Re-recording the time restarts the interval that isNeedRemind checks.
		recordCurrentTime(context);
	}

	public boolean isNeedRemind(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		long lastRecordTime = preferences.getLong(PREFERENCE_RECORD, 0l);
		int requestDay = preferences.getInt(PREFERENCE_REQUEST_DAY, 0);

		// Request day 0 means no time has been recorded yet, so no reminder is due.
		if (requestDay == 0) {
			return false;
		}
		
		// requestDay is widened to long before multiplying, so there is no int overflow; with
		// request day 3 a reminder is due once more than 259200000 ms have passed since the last
		// record.
		return System.currentTimeMillis() - lastRecordTime > requestDay * DAY_MILLS;
	}

	public long getRecordMillis() {
		// Reads through mContext, so init must have run first; getContinuousLoginDays and
		// getAddupLoginDays share that need and default to 1.
		return mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE).getLong(PREFERENCE_RECORD, 0l);
	}

	public void setRecordMillis(long mills) {
		SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putLong(PREFERENCE_RECORD, mills);
		editor.commit();
	}
	
	public int getContinuousLoginDays(){
		return mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE).getInt(PREFERENCE_CONTI_DAY, 1);
	}
	
	public int getAddupLoginDays(){
		return mContext.getSharedPreferences(PREFERENCE_RECORD, Context.MODE_PRIVATE).getInt(PREFERENCE_ADDUP_DAY, 1);
	}
	
	/**
	 * 
	 * @param id 提醒ID，同时作为通知Id
	 * @param repeatText 提醒文字
	 * @param atMills 第一次提醒的时间
	 * @param delta 提醒间隔
	 * @param param 提醒传递的参数
	 */
	public void startRepeatRemind(int id, String repeatText, long atMills, long delta, HashMap<String, String> param) {
		// Does nothing before init. param must not be null; its entries go in after the text and
		// id, so a parameter named RemindRepeatText or RemindRepeatId would replace them.
		if (mContext == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("RemindRepeatText", repeatText);
		bundle.putInt("RemindRepeatId", id);

		for (Map.Entry<String, String> entry : param.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}

		Intent intent = new Intent(mContext, RemindReceiver.class);
		intent.setAction(RemindReceiver.ALARM_REPEAT_ACTION);
		intent.putExtras(bundle);
		// The id is the request code, so each id has its own alarm; CANCEL_CURRENT drops an
		// earlier pending broadcast with the same id along with its old extras.
		PendingIntent pIntent = PendingIntent.getBroadcast(mContext, id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time without waking the device; a positive delta repeats every delta
		// ms from atMills, zero or less fires once.
		if (delta > 0) {
			am.setRepeating(AlarmManager.RTC, atMills, delta, pIntent);
		} else {
			am.set(AlarmManager.RTC, atMills, pIntent);
		}
	}
	
	public void stopRepeatRemind(int id) {
		stopRepeatRemind(mContext, id);
	}

	protected void stopRepeatRemind(Context context, int id) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, RemindReceiver.class);
		intent.setAction(RemindReceiver.ALARM_REPEAT_ACTION);

		// Extras take no part in pending-intent matching, so this bare intent with the same action
		// and id identifies the alarm set by startRepeatRemind.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, id,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}

	protected void notif(Context context, String text) {
		notif(context, text, "点击进入>>");
	}

	protected void notif(Context context, String title, String content) {
		// The reminder goes to ProgressNotify as an open-app notification, with the title also
		// used as the tip and the package name in linkUrl.
		ProgressNotify progress = new ProgressNotify(context);
		Defender df = new Defender();
		df.tip = title;
		df.title = title;
		df.notiType = ProgressNotify.TYPE_OPEN_APP;
		df.message = content; 
		df.linkUrl = context.getPackageName();
		progress.Notify(df);
	}
}

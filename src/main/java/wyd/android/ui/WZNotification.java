/*
 * Schedules and cancels local notifications for native code through AlarmManager. The setters fill
 * static fields, and scheduleLocalNotification sets an alarm that broadcasts to WZAlarmReceiver,
 * which passes the title and content on to WZAlarmService. setActivity must come first, and
 * setNotiId, setTitle, setPushContent and setPushTimeWithString should precede each schedule call.
 */
package wyd.android.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WZNotification {

	private static Activity m_activity;
	/**
	 * Shared across calls, so a title or content that is not set again carries over to the next
	 * notification.
	 */
	private static Bundle m_bundle = new Bundle();
	private static int m_id;
	private static PendingIntent pendingIntent;
	private static long m_time;

	public static void openURL(String urlString) {
		Uri uri = Uri.parse(urlString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		m_activity.startActivity(intent);
	}

	public static void removeLocalNotificationByNotiId(int id) {
		System.out.println("removeLocalNotificationByNotiId key=" + id);
		AlarmManager am = (AlarmManager) (m_activity
				.getSystemService(Context.ALARM_SERVICE));
		Intent intent = new Intent(m_activity, WZAlarmReceiver.class);
		// Extras are not part of PendingIntent matching, so this bare intent with the same id
		// finds the alarm set by scheduleLocalNotification.
		PendingIntent sender = PendingIntent.getBroadcast(m_activity, id,
				intent, 0);
		am.cancel(sender);
	}

	public static boolean scheduleLocalNotification() {
		Intent intent = new Intent(m_activity, WZAlarmReceiver.class);
		intent.putExtras(m_bundle);
		System.out.print(m_bundle);
		// An existing PendingIntent for this id is reused with the new title and content.
		pendingIntent = PendingIntent.getBroadcast(m_activity, m_id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) m_activity
				.getSystemService(Context.ALARM_SERVICE);
		// RTC takes wall-clock milliseconds, here from setPushTimeWithString, and does not wake a
		// sleeping device.
		alarm.set(AlarmManager.RTC, m_time, pendingIntent);
		System.out.println("scheduleLocalNotification MSG_NOTIFY");
		return true;
	}

	public static void setActivity(Activity activity) {
		m_activity = activity;
		WZAlarmService.setActivity(m_activity);
	}

	public static void setNotiId(int id) {
		System.out.println("setNotiId key=" + id);
		m_id = id;
	}

	public static void setPushContent(String content) {
		m_bundle.putString("content", content);
	}

	public static void setPushTimeWithString(String date) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// Parsed in the device's default time zone. On a parse error m_time keeps its previous
			// value, which is 0 if it was never set.
			Date da = formatter.parse(date);
			System.out.println("=========== 日期格式化成毫秒输出 ============");
			System.out.println(da.getTime());
			m_time = da.getTime();
		} catch (Exception e) {
			System.out.println("setPushTimeWithString throw exception: "
					+ e.getMessage());
		}
	}

	public static void setTitle(String title) {
		m_bundle.putString("title", title);
	}
}

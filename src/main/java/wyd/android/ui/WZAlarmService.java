package wyd.android.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class WZAlarmService extends Service {

	private static NotificationManager m_manager = null;
	private static Activity m_activity = null;

	public static void setActivity(Activity activity) {
		m_activity = activity;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("WZAlarmService onStart");
		Bundle bundle = intent.getExtras();
		System.out.print(bundle);

		if (m_manager == null)
			m_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Tapping the notification brings the existing activity instance to the front instead of
		// stacking a new one. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent
		// each time. When the alarm fires in a new process, WZNotification.setActivity has not
		// run there, so the app's launch activity is opened.
		Intent i = m_activity != null ? new Intent(m_activity, m_activity.getClass())
				: getPackageManager().getLaunchIntentForPackage(getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent
				.getActivity(this, 0, i,
						PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification(
				android.R.drawable.ic_dialog_alert,
				bundle.getString("content"), System.currentTimeMillis());
		// AUTO_CANCEL removes the notification when tapped. DEFAULT_ALL turns on sound, vibration
		// and lights.
		notification.flags = notification.flags
				| Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		notification.setLatestEventInfo(getApplicationContext(),
				bundle.getString("title"), bundle.getString("content"),
				contentIntent);
		// The fixed id 0 means each alarm replaces the notification already shown rather than
		// adding another.
		m_manager.notify(0, notification);
	}
}

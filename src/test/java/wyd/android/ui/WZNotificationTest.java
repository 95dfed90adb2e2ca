/*
 * Tests WZNotification's local alarms end to end. schedule fills the static fields one call at a
 * time and then schedules, and alarms reads what AlarmManager holds. fire sends an alarm's
 * PendingIntent and idles the looper so the manifest's receiver runs. It then starts the service
 * that the receiver requested and returns every posted notification.
 */
package wyd.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import wyd.android.example.ExampleActivity;
import wyd.android.example.ExampleGame;

@RunWith(RobolectricTestRunner.class)
public class WZNotificationTest {

	private static void schedule(int id, String title, String time) {
		// These setters fill shared static state that scheduleLocalNotification reads, so all four
		// are set before it, and each call overwrites the previous alarm's values.
		WZNotification.setNotiId(id);
		WZNotification.setTitle(title);
		WZNotification.setPushContent(title + " content");
		WZNotification.setPushTimeWithString(time);
		WZNotification.scheduleLocalNotification();
	}

	private static List<ScheduledAlarm> alarms() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	/**
	 * Fires the alarm as AlarmManager would: Robolectric delivers it to the receiver that the
	 * manifest names, and the service that the receiver asks for is started. Returns what is posted.
	 */
	private static List<Notification> fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		ExampleGame.startRequestedService();
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void alarmPostsItsNotificationAndRemovedOneIsGone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ExampleGame.launch();
		// Launch also starts the push service; clearing the started services leaves the alarm's
		// own request as the one startRequestedService picks up.
		shadowOf(app).clearStartedServices();
		schedule(1, "First", "2027-01-02 03:04:05");
		schedule(2, "Second", "2027-01-02 04:00:00");
		// Removing id 2 cancels its alarm and leaves only id 1's.
		WZNotification.removeLocalNotificationByNotiId(2);

		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		// The alarm is RTC, triggered at the given wall-clock time, parsed as yyyy-MM-dd HH:mm:ss
		// in the default time zone.
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2027-01-02 03:04:05").getTime(),
				alarm.triggerAtTime);

		List<Notification> posted = fire(alarm);
		assertEquals(1, posted.size());
		assertEquals("First", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("First content", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void rescheduledAlarmPostsItsNewTextAfterTheProcessRestarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ExampleGame.launch();
		shadowOf(app).clearStartedServices();
		schedule(5, "Old", "2027-01-02 03:04:05");
		// The same id scheduled twice: the last scheduled alarm is fired, and it must carry the
		// new title.
		schedule(5, "New", "2027-01-02 03:04:05");
		// A new process: the game has not set its activity again, so a tap opens its launcher.
		WZAlarmService.setActivity(null);
		ComponentName game = new ComponentName(app, ExampleActivity.class);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// With no activity set, the tap intent resolves to the launcher activity, so the test
		// registers a MAIN and LAUNCHER filter for ExampleActivity.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);

		List<Notification> posted = fire(alarms().get(alarms().size() - 1));
		assertEquals("New", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(game, shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent());
	}

	@Test
	public void badTimeKeepsEarlierAndOpenUrlCarriesIt() throws Exception {
		ExampleActivity activity = ExampleGame.launch();
		schedule(3, "Third", "2027-05-06 07:08:09");
		// An unparsable time leaves the previous trigger time in place, so both alarms share it.
		schedule(4, "Fourth", "not a time");
		assertEquals(alarms().get(0).triggerAtTime, alarms().get(1).triggerAtTime);

		// openURL starts a VIEW activity with the URL as its data.
		WZNotification.openURL("http://127.0.0.1/page");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/page"), opened.getData());
	}
}

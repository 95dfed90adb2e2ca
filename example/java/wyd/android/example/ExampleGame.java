/*
 * Drives the example game under Robolectric through three steps that other tests also call, in
 * this order. launch grants permissions and creates ExampleActivity. startRequestedService turns
 * the service start that the activity queued into a running service. awaitNotifications pumps the
 * main looper until something is posted. The run test chains the three steps, prints each
 * notification's title and text, then stops push and destroys the service.
 */
package wyd.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import wyd.android.push.WydPushInterface;

/**
 * Starts the example game on Robolectric, which plays the Android device: it installs the app,
 * launches ExampleActivity, starts the push service that the activity asked for and prints the
 * notifications of its first cycle. Run only when named: mvn test -Dtest=ExampleGame -Dpush.url=...
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/** Grants the manifest's permissions, as a device does at install, and launches the game. */
	public static ExampleActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric grants nothing by itself, so every permission the manifest requests is
		// granted before setup drives the activity through creation to resume.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		return Robolectric.buildActivity(ExampleActivity.class).setup().get();
	}

	/** Starts the service that the app asked for, resolved through the manifest as Android does. */
	public static ServiceController<? extends Service> startRequestedService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reads the intent the activity passed to startService without removing it, so this must
		// run after launch.
		Intent intent = shadowOf(app).peekNextStartedService();
		// The class to build comes from the manifest entry that the intent resolves to, so a
		// service the manifest does not declare cannot be started here.
		String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
		// Delivers the intent with no flags and start id 1.
		return Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent)
				.create().startCommand(0, 1);
	}

	/** Runs the main looper until a notification is posted or the time is up. */
	public static List<Notification> awaitNotifications(long millis) throws InterruptedException {
		NotificationManager nm = RuntimeEnvironment.getApplication()
				.getSystemService(NotificationManager.class);
		long end = System.currentTimeMillis() + millis;
		// Work from background threads lands on the main looper, which Robolectric runs only when
		// told. Each pass idles the looper and then sleeps 100 ms, so a 30000 ms limit allows
		// about 300 passes. On timeout an empty list comes back.
		while (shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void run() throws Exception {
		launch();
		ServiceController<? extends Service> service = startRequestedService();
		for (Notification n : awaitNotifications(30000)) {
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		// Push is stopped through the interface before the controller destroys the service, the
		// same order PushJobTest uses.
		WydPushInterface.getInstance().stopService();
		service.destroy();
	}
}

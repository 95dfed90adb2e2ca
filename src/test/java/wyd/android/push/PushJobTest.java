/*
 * Runs the whole push path end to end on Robolectric. A local HttpServer serves the notice XML,
 * and its URL goes into push.url before the example game launches. The service that launch
 * requests is then started through ExampleGame. The test checks the single posted notification,
 * the run count stored in t_record of task.db, that a second start adds no second loop thread, and
 * that the loop ends once the service is stopped and destroyed.
 */
package wyd.android.push;

import static org.junit.Assert.*;

import android.app.Notification;
import android.app.Service;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import wyd.android.example.ExampleGame;
import wyd.android.push.service.BackGroundService;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	/**
	 * One task with two notices. n1 filters on System Android and n2 on iOS, so only n1 should
	 * post on this device. Both allow 2 runs with zero interval, a window covering the whole day,
	 * and a date range reaching far ahead.
	 */
	static final String NOTICES = "<WydNotify UniqueId=\"u1\" Priority=\"1\" StartDate=\"20260101\" EndDate=\"20991231\">"
			+ "<Notice Name=\"n1\" Times=\"2\" Interval=\"0\" StartTime=\"000000\" EndTime=\"235959\">"
			+ "<Filter System=\"Android\"/><Message Title=\"Hello\" Content=\"World\" Icon=\"0\" Link=\"\"/></Notice>"
			+ "<Notice Name=\"n2\" Times=\"2\" Interval=\"0\" StartTime=\"000000\" EndTime=\"235959\">"
			+ "<Filter System=\"iOS\"/><Message Title=\"Other\" Content=\"System\" Icon=\"0\" Link=\"\"/></Notice>"
			+ "</WydNotify>";

	private HttpServer server;

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsTheAndroidNoticeAndCountsIt() throws Exception {
		// Port 0 lets the system choose a free port; the chosen port is read back through
		// getAddress to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/WydNotice.xml", exchange -> {
			byte[] body = NOTICES.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		// Must be set before launch, because ExampleActivity reads push.url in onCreate.
		System.setProperty("push.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/WydNotice.xml");

		ExampleGame.launch();
		ServiceController<? extends Service> service = ExampleGame.startRequestedService();
		List<Notification> posted = ExampleGame.awaitNotifications(30000);

		// Exactly one post, because n1 passes the Android filter and n2 does not.
		assertEquals(1, posted.size());
		assertEquals("Hello", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("World", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("task.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		String counts = "";
		// The record may be written after the post, so the table is polled every 50 ms for up to 5
		// s. The loop waits for a single row reading u1 n1, run 1 of target 2. Otherwise counts
		// keeps the row count for the failure message.
		for (long end = System.currentTimeMillis() + 5000; !counts.equals("u1 n1 1/2")
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			Cursor c = db.rawQuery("SELECT uniqueId, noticeName, execTime, targetTime FROM t_record", null);
			counts = c.getCount() + " rows";
			if (c.getCount() == 1 && c.moveToFirst()) {
				counts = c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + "/" + c.getInt(3);
			}
			c.close();
		}
		db.close();
		assertEquals("u1 n1 1/2", counts);

		// A second start while the loop runs starts no second loop.
		service.startCommand(0, 2);
		// Counts live threads across the JVM whose class has the simple name BackGroundThread; a
		// second loop would make this 2.
		long loops = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("BackGroundThread")).count();
		assertEquals(1, loops);

		// The host destroys the stopped service; the loop ends at its next check.
		assertTrue(WydPushInterface.getInstance().stopService());
		service.destroy();
		BackGroundService running = (BackGroundService) service.get();
		// The loop notices the stop only at its next check, so the test waits up to 70 s, polling
		// every 500 ms, for GetThreadState to turn false.
		for (long end = System.currentTimeMillis() + 70000; running.GetThreadState()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(500);
		}
		assertFalse(running.GetThreadState());
	}
}

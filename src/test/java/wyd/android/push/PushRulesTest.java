/*
 * Checks the push library's rules one piece at a time, without a push server. It covers the
 * service's Notify against a parsed task file, record counts and expiry in DataBaseUtil, and parse
 * results from NotifyParserUtil. It also covers the complete flag from HttpDownloadUtil, the
 * notice interval, a sticky restart and DateTimeUtil's formats. Task files are written into the
 * app's files directory, and Notify runs against whatever the singleton parser last parsed.
 */
package wyd.android.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wyd.android.example.ExampleGame;
import wyd.android.push.service.BackGroundService;
import wyd.android.push.util.DataBaseUtil;
import wyd.android.push.util.DateTimeUtil;
import wyd.android.push.util.HttpDownloadUtil;
import wyd.android.push.util.NotifyParserUtil;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

	/**
	 * Overwrites the named file in the files directory and returns its path.
	 */
	private static String write(String name, String text) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file.getPath();
	}

	@Test
	public void expiredTaskPostsNothing() throws Exception {
		ExampleGame.launch();
		// The same task as PushJobTest but with an end date in the past, so Notify posts nothing,
		// not even for the Android notice.
		NotifyParserUtil.getInstance().parseTask(write("WydNotice.xml",
				PushJobTest.NOTICES.replace("EndDate=\"20991231\"", "EndDate=\"20200101\"")));
		// Notify is called directly on the created service rather than through a start command.
		Robolectric.buildService(BackGroundService.class).create().get().Notify();
		NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void taskStateCountsAndExpiry() {
		DataBaseUtil db = new DataBaseUtil(RuntimeEnvironment.getApplication());
		// old has target 2 and new has target 1, each with a date string that clearExpiried
		// compares against.
		db.createRecord("u", "old", 2, "20260101");
		db.createRecord("u", "new", 1, "20260105");
		db.updateRecord("u", "old");
		// After one of its two runs, old is not done. After the second run it is, and new is done
		// after its single run. An unknown name reads false.
		assertFalse(db.getTaskState("u", "old"));
		db.updateRecord("u", "old");
		db.updateRecord("u", "new");
		assertTrue(db.getTaskState("u", "old"));
		assertFalse(db.getTaskState("u", "missing"));

		// old's date comes before the given date, so old's record goes and its state reads false
		// again. new's later date keeps its record.
		db.clearExpiried("20260102");
		assertFalse(db.getTaskState("u", "old"));
		assertTrue(db.getTaskState("u", "new"));
	}

	@Test
	public void parseFailuresAndMissingFile() throws Exception {
		NotifyParserUtil parser = NotifyParserUtil.getInstance();
		assertTrue(parser.parseTask(write("good.xml", PushJobTest.NOTICES)));
		// A non-numeric Times fails the parse, and so does an empty file.
		assertFalse(parser.parseTask(write("bad.xml", PushJobTest.NOTICES.replace("Times=\"2\"", "Times=\"two\""))));
		assertFalse(parser.parseTask(write("empty.xml", "")));

		parser.parseTask(write("good.xml", PushJobTest.NOTICES));
		// A missing file also returns false. The parser still holds what it took from the good
		// file just before: task u1 with two notices.
		assertFalse(parser.parseTask(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.xml").getPath()));
		assertEquals("u1", parser.getWydNotify().getUniqueId());
		assertEquals(2, parser.getWydNotify().getNoticeList().size());
	}

	/** Downloads from a server that announces 20 bytes and sends some of them; returns message 4's "complete" flags. */
	private static List<Boolean> download(int sent) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/f", exchange -> {
			// Announces a 20-byte body but writes only sent bytes, so closing the stream ends the
			// body early.
			exchange.sendResponseHeaders(200, 20);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[sent]);
			out.close();
		});
		server.start();
		final List<Boolean> complete = new ArrayList<Boolean>();
		Context context = RuntimeEnvironment.getApplication();
		HttpDownloadUtil download = new HttpDownloadUtil(context.getFilesDir(),
				"http://127.0.0.1:" + server.getAddress().getPort() + "/f");
		// The handler is bound to the main looper, which runs only when idled; hence the idle
		// after join.
		download.registerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 4) {
					complete.add(msg.getData().getBoolean("complete"));
				}
			}
		});
		download.start();
		// Waits up to 20 s for the download thread to finish.
		download.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);
		return complete;
	}

	@Test
	public void downloadCompleteOnlyWhenAllBytesArrive() throws Exception {
		// 20 of 20 bytes report complete once; 5 of 20 report not complete once.
		assertEquals("[true]", download(20).toString());
		assertEquals("[false]", download(5).toString());
	}

	@Test
	public void noticeIntervalIsInMinutes() throws Exception {
		ExampleGame.launch();
		NotifyParserUtil.getInstance().parseTask(write("WydNotice.xml",
				PushJobTest.NOTICES.replace("Interval=\"0\"", "Interval=\"1\"")));
		Thread notify = new Thread(Robolectric.buildService(BackGroundService.class).create().get()::Notify);
		notify.start();
		notify.join(3000);
		assertTrue(notify.isAlive());
		notify.interrupt();
		notify.join();
	}

	@Test
	public void stickyRestartWithoutIntentStops() {
		BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
		// A null intent is what Android delivers when it restarts a sticky service; the service
		// must then stop itself.
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void dateTimeStringsArePadded() {
		Calendar calendar = Calendar.getInstance();
		// Single-digit fields and 45 ms show the zero padding: month 3 becomes 03, 9:05:07 becomes
		// 09:05:07 and the millis become 045.
		calendar.set(2026, Calendar.MARCH, 5, 9, 5, 7);
		calendar.set(Calendar.MILLISECOND, 45);
		long millis = calendar.getTimeInMillis();
		assertEquals("2026-03-05", DateTimeUtil.getDateString(millis));
		assertEquals("09:05:07.045", DateTimeUtil.getTimeString(millis));
		assertEquals("2026-03-05 09:05:07", DateTimeUtil.getDateTimeString(millis));
		// Parsing keeps whole seconds only, so the result is the original millis minus 45.
		assertEquals(millis - 45, DateTimeUtil.getDateTime("2026-03-05 09:05:07"));
	}
}

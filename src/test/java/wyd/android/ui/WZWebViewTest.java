/*
 * Tests WZWebView, which places a WebView and a sized close button inside the activity's content
 * view. NativeSide records the native callbacks in order. Tests read the static m_webView, drive
 * page finish through its client, and find the close button by scanning the container's children.
 * The main looper is idled after each call because the work is posted to the main thread.
 */
package wyd.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wyd.android.example.ExampleActivity;
import wyd.android.example.ExampleGame;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WZWebViewTest.NativeSide.class)
public class WZWebViewTest {

	/** The game's native side of WZWebView's callbacks. */
	@Implements(WZWebView.class)
	public static class NativeSide {
		/**
		 * Static, so launch clears it before each test.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void didFinishLoadWeb() {
			calls.add("didFinishLoadWeb");
		}

		@Implementation
		protected static void didCloseWebView() {
			calls.add("didCloseWebView");
		}

		@Implementation
		protected static void didFailLoadWebWithErrorMessage(String msg) {
			calls.add("didFail " + msg);
		}
	}

	private ExampleActivity activity;

	@Before
	public void launch() throws Exception {
		NativeSide.calls.clear();
		activity = ExampleGame.launch();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first ImageButton directly under group, or null if there is none.
	 */
	private static ImageButton closeButton(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ImageButton) {
				return (ImageButton) group.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void netPageShowsWithCloseButtonAndCloses() {
		// The last two arguments are the close button's width and height in pixels, here 40 by 40.
		WZWebView.openWebWithNetUrl(0, 0, 600, 400, "http://127.0.0.1/page", "assets/close.png", 40, 40);
		idle();
		assertEquals("http://127.0.0.1/page", shadowOf(WZWebView.m_webView).getLastLoadedUrl());

		shadowOf(WZWebView.m_webView).getWebViewClient().onPageFinished(WZWebView.m_webView, "http://127.0.0.1/page");
		idle();
		// The container is the WebView's grandparent, added straight into android.R.id.content.
		ViewGroup container = (ViewGroup) WZWebView.m_webView.getParent().getParent();
		assertSame(activity.findViewById(android.R.id.content), container.getParent());
		ImageButton button = closeButton(container);
		assertEquals(40, button.getLayoutParams().width);
		assertEquals(40, button.getLayoutParams().height);
		assertEquals("[didFinishLoadWeb]", NativeSide.calls.toString());

		// Kept in a local before closing so its parent can still be checked afterwards.
		View webView = WZWebView.m_webView;
		// Closing detaches both the WebView and the button and reports didCloseWebView after the
		// finish call.
		button.performClick();
		idle();
		assertNull(webView.getParent());
		assertNull(button.getParent());
		assertEquals("[didFinishLoadWeb, didCloseWebView]", NativeSide.calls.toString());
	}

	@Test
	public void localFileLoadsAndHides() {
		WZWebView.openWebWithLocalFile(0, 0, 600, 400, "page.html", "close.png", 40, 40);
		idle();
		// A local file is loaded as data with a base URL rather than by URL.
		assertTrue(shadowOf(WZWebView.m_webView).getLastLoadDataWithBaseURL().data.contains("Example page"));

		shadowOf(WZWebView.m_webView).getWebViewClient().onPageFinished(WZWebView.m_webView, "about:blank");
		idle();
		ImageButton button = closeButton((ViewGroup) WZWebView.m_webView.getParent().getParent());
		// Hides both the WebView and the button, as INVISIBLE rather than GONE.
		WZWebView.setVisible(false);
		idle();
		assertEquals(View.INVISIBLE, WZWebView.m_webView.getVisibility());
		assertEquals(View.INVISIBLE, button.getVisibility());
	}
}

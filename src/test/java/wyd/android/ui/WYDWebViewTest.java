/*
 * Tests WYDWebView's dialog under Robolectric. NativeSide shadows the static callbacks that would
 * otherwise reach the game's native side and records each call in order. open calls the net or
 * local entry point and idles the main looper so the posted work runs. It then pulls the WebView
 * and its client out of the newest dialog, so tests can drive page events by hand.
 */
package wyd.android.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import wyd.android.R;
import wyd.android.example.ExampleActivity;
import wyd.android.example.ExampleGame;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WYDWebViewTest.NativeSide.class)
public class WYDWebViewTest {

	/** The game's native side of WYDWebView's callbacks. */
	@Implements(WYDWebView.class)
	public static class NativeSide {
		/**
		 * Static, so launch clears it before each test; otherwise one test's calls would leak into
		 * the next.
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
	private Dialog dialog;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void launch() throws Exception {
		NativeSide.calls.clear();
		activity = ExampleGame.launch();
	}

	/**
	 * Depth-first search from view; returns the first match of type, or null when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void open(String url) {
		// Any url starting with http counts as a net url; anything else, such as page.html, is
		// treated as a local file name.
		if (url.startsWith("http")) {
			WYDWebView.openWebWithNetUrl(0, 0, 600, 400, url, "");
		} else {
			WYDWebView.openWebWithLocalFile(0, 0, 600, 400, url, "");
		}
		// The dialog appears only after the main looper runs the posted work, so it is fetched
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		dialog = ShadowDialog.getLatestDialog();
		webView = find(dialog.getWindow().getDecorView(), WebView.class);
		client = shadowOf(webView).getWebViewClient();
	}

	@Test
	public void dialogLoadsUrlAndShowsPageWhenFinished() {
		open("http://127.0.0.1/page");
		assertTrue(dialog.isShowing());
		assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
		// didFinishLoadWeb is already reported when the dialog opens, before any page event, while
		// the WebView stays invisible.
		assertEquals("[didFinishLoadWeb]", NativeSide.calls.toString());
		assertEquals(View.INVISIBLE, webView.getVisibility());

		// onPageStarted shows a ProgressDialog, which becomes the newest dialog; onPageFinished
		// dismisses it and makes the WebView visible.
		client.onPageStarted(webView, "http://127.0.0.1/page", null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
		client.onPageFinished(webView, "http://127.0.0.1/page");
		assertFalse(spinner.isShowing());
		assertEquals(View.VISIBLE, webView.getVisibility());

		Resources res = activity.getResources();
		// The margins sit on the WebView's parent, each equal to its dimension resource in pixels.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) webView.getParent()).getLayoutParams();
		assertEquals(res.getDimensionPixelSize(R.dimen.webwiew_dialog_left_margin), lp.leftMargin);
		assertEquals(res.getDimensionPixelSize(R.dimen.webwiew_dialog_top_margin), lp.topMargin);
		assertEquals(res.getDimensionPixelSize(R.dimen.webwiew_dialog_right_margin), lp.rightMargin);
		assertEquals(res.getDimensionPixelSize(R.dimen.webwiew_dialog_bottom_margin), lp.bottomMargin);
	}

	@Test
	public void errorSmsCloseAndLocalFile() {
		open("http://127.0.0.1/missing");
		// A load error dismisses the dialog and passes the description to the native side after
		// the earlier finish call.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "http://127.0.0.1/missing");
		assertFalse(dialog.isShowing());
		assertEquals("[didFinishLoadWeb, didFail host not found]", NativeSide.calls.toString());

		open("http://127.0.0.1/page");
		// Returning true means the WebView does not load the sms link; an activity is started
		// instead, with the number as its address extra.
		assertTrue(client.shouldOverrideUrlLoading(webView, "sms:12345"));
		assertEquals("12345", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));

		ViewGroup content = (ViewGroup) webView.getParent().getParent();
		// The close button is the last child of the WebView's grandparent.
		ImageView close = (ImageView) content.getChildAt(content.getChildCount() - 1);
		close.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(NativeSide.calls.toString().endsWith("didCloseWebView]"));

		open("page.html");
		// A local file is loaded as data with a base URL, so the check looks for text from
		// page.html in that data.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Example page"));
		WYDWebView.closeWebView();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}

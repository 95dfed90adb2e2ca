/*
 * Lets native code open, hide and close a web dialog from any thread. The static entry points only
 * post messages to a Handler, and that Handler, built in setActivity, creates, shows, hides or
 * dismisses a WYDWebViewUtil on its own thread. setActivity must run first, on a thread with a
 * Looper, because every entry point dereferences m_handler.
 */
package wyd.android.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import wyd.android.utils.WYDWebViewUtil;

public class WYDWebView {

	private static final int MSG_LOAD_URL = 1;
	private static final int MSG_LOAD_DATA = 2;
	private static final int MSG_ADD_TO_ACTIVITY = 3;
	private static final int MSG_CLOSE = 4;
	private static final int MSG_VISIBLE = 5;

	private static Handler m_handler = null;
	private static Activity m_activity = null;

	/**
	 * The dialog currently shown, read and written only inside the handler.
	 */
	private static WYDWebViewUtil weiboDialog = null;

	public static void closeWebView() {
		System.out.print("java: closeWebView \n");
		Message msg = new Message();
		msg.what = MSG_CLOSE;
		m_handler.sendMessage(msg);
	}

	public static native void didCloseWebView();

	public static native void didFailLoadWebWithErrorMessage(String errorMsg);

	public static native void didFinishLoadWeb();

	public static void openWebWithLocalFile(int x, int y, int width,
			int height, String fileURL, String param) {
		System.out.print("java: openWebWithLocalFile \n");
		System.out.printf("java: filename=%s \n", fileURL);
		Message msg = new Message();
		msg.what = MSG_LOAD_DATA;
		// Only the file path is carried, and the handler builds the dialog from it the same way as
		// for a network URL.
		msg.obj = fileURL;
		m_handler.sendMessage(msg);
	}

	public static void openWebWithNetUrl(int x, int y, int width, int height,
			String url, String proxyURL) {
		System.out.print("java: openWebWithNetUrl \n");
		System.out.printf("java: url=%s \n", url);
		Message msg = new Message();
		msg.what = MSG_LOAD_URL;
		msg.obj = url;
		m_handler.sendMessage(msg);
	}

	public static void setActivity(Activity activity) {
		m_activity = activity;
		// new Handler() binds to the Looper of the thread calling setActivity, so all dialog work
		// runs on that thread.
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				System.err.println("setActivity what: " + msg.what);
				switch (msg.what) {
				case MSG_LOAD_URL:
					weiboDialog = new WYDWebViewUtil(m_activity,
							msg.obj.toString());
					// The native finish callback fires once the dialog object exists, before show
					// is called.
					WYDWebView.didFinishLoadWeb();
					weiboDialog.show();
					break;
				case MSG_LOAD_DATA:
					weiboDialog = new WYDWebViewUtil(m_activity,
							msg.obj.toString());
					WYDWebView.didFinishLoadWeb();
					weiboDialog.show();
					break;
				// The dialog is dismissed and the reference cleared. After this, setVisible
				// messages have no effect.
				case MSG_CLOSE:
					if (weiboDialog != null) {
						weiboDialog.dismiss();
						weiboDialog = null;
					}
					break;
				case MSG_VISIBLE: {
					Boolean visible = (Boolean) msg.obj;
					if (weiboDialog != null) {
						weiboDialog.setVisibility(visible);
					}
				}
					break;
				default:
					break;
				}
			}
		};
	}

	public static void setVisible(boolean bVisible) {
		System.out.print("java: setVisible \n");
		Message msg = new Message();
		msg.what = MSG_VISIBLE;
		// Boxed so it can travel in msg.obj, and the handler casts it back to Boolean.
		msg.obj = Boolean.valueOf(bVisible);
		m_handler.sendMessage(msg);
	}
}

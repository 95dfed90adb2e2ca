/*
 * Shows a web page over a running Activity, loaded from a URL or an asset HTML file, with an
 * optional image close button pinned top-right. The public static calls only store layout values
 * and post messages, and the Handler created in setActivity does all view work on its own thread
 * in message order. Load-finish, load-timeout and button-close events go back to native code,
 * queued on the Cocos2dx GL surface thread. All state is static, so there is one web view at a
 * time, and setActivity must run before any other call.
 */
package wyd.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WZWebView {

	// WebView。
	static WebView m_webView = null;
	// Timer。
	static Timer m_timer = null;
	/**
	 * Created in setActivity on the calling thread's Looper; every view change passes through it.
	 */
	static Handler m_handler = null;
	// WebView布局参数。
	private static FrameLayout.LayoutParams m_layoutParams = null;
	/**
	 * Size and margins for m_webLayout inside the container, set by initFrameLayout.
	 */
	private static RelativeLayout.LayoutParams m_webLayoutParams;

	// 关闭按钮。
	private static ImageButton m_closeButton = null;
	// 关闭按钮图片名称。
	private static String m_closeImage = null;
	// Activity。
	static Activity m_activity = null;
	// 关闭按钮大小。
	private static int m_closeBtnWidth;
	private static int m_closeBtnHeight;
	/**
	 * Outer layout added to the Activity; it holds m_webLayout and then the close button.
	 */
	private static RelativeLayout m_containerLayout;
	/**
	 * Holds the WebView, centered inside the container.
	 */
	private static RelativeLayout m_webLayout;
	// 缩放页面以显示全部内容(NO:原大小显示)。
	private static boolean m_pageIsFit;

	// 载入请求超时:120秒。
	private static final int TIME_OUT_MS = 120000;

	/**
	 * Message codes for m_handler; each maps to one case in handleMessage.
	 */
	private static final int MSG_LOAD_URL = 1;
	private static final int MSG_LOAD_DATA = 2;
	private static final int MSG_ADD_TO_ACTIVITY = 3;
	private static final int MSG_CLOSE = 4;
	private static final int MSG_VISIBLE = 5;

	/**
	 * Implemented in native code; called here only from the GL thread through queueEvent.
	 */
	public static native void didFailLoadWebWithErrorMessage(String msg);

	public static native void didFinishLoadWeb();

	public static native void didCloseWebView();

	/**
	 * Posts MSG_CLOSE instead of removing views, so it works from any thread once setActivity has
	 * run; the handler stops the timer and removes the web view and button. It does not notify
	 * native code itself.
	 */
	public static void closeWebView() {
		System.out.print("java: closeWebView \n");

		// 发送消息到外部。
		Message msg = new Message();
		msg.what = MSG_CLOSE;
		m_handler.sendMessage(msg);
	}

	/**
	 * Reads an asset text file line by line, ending every line with a newline. If the asset cannot
	 * be opened, the exception's message is returned instead; a read error mid-file returns what
	 * was read so far.
	 */
	private static String getFileContent(String sFilename) {
		InputStream ins = null;
		try {

			ins = m_activity.getAssets().open(sFilename);
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		}

		StringBuffer content = new StringBuffer("");
		BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
		String line = "";
		try {
			while ((line = reader.readLine()) != null) {
				content.append(line);
				content.append('\n');
			}
			reader.close();
		} catch (IOException e) {
		}
		return content.toString();
	}

	/**
	 * Replaces the close button with one showing the given asset image, scaled to the close size
	 * from initFrameLayout. A null or empty name leaves no button. A click posts a close and
	 * reports didCloseWebView on the GL thread.
	 */
	private static void initCloseButton(String sFilename) {

		// 删除关闭按钮。
		removeCloseButton();
		if (sFilename == null || sFilename.length() <= 0)
			return;

		// 配置图片路径信息。
		String logoPath = sFilename;
		// AssetManager paths are relative to the assets root, so a leading 'assets/' is stripped,
		// e.g. 'assets/ui/close.png' becomes 'ui/close.png'.
		int slashIndex = logoPath.indexOf("/");
		if (slashIndex >= 0 && logoPath.substring(0, slashIndex).equals("assets"))
			logoPath = logoPath.substring(slashIndex + 1);

		// removeCloseButton above nulls the field when the button was attached, so a new button is
		// then created here.
		if (m_closeButton == null)
			m_closeButton = new ImageButton(m_activity);

		// 容纳读取的图片。
		Bitmap mBitmap = null;
		Bitmap bitmap = null;
		// 资源管理器。
		AssetManager assetManager = m_activity.getAssets();
		try {
			// 资源管理器开启文件。
			InputStream mInputStream = assetManager.open(logoPath);
			// 读取图片信息。
			mBitmap = BitmapFactory.decodeStream(mInputStream);
			mInputStream.close();

			// The factors map the image to the requested size, e.g. a 120x80 image with a 60x40
			// button gives 0.5 and 0.5, so the bitmap is 60x40.
			double scaleW = (double) m_closeBtnWidth / (double) mBitmap.getWidth();
			double scaleH = (double) m_closeBtnHeight / (double) mBitmap.getHeight();

			Matrix m = new Matrix();
			m.postScale((float) scaleW, (float) scaleH);
			bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
			m_closeButton.setImageBitmap(bitmap);
			m_closeButton.setPadding(0, 0, 0, 0);
			// A fully transparent background leaves only the image visible.
			m_closeButton.getBackground().setAlpha(0);
			// 以下为定位布局信息。

			// 配置其他信息。
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(bitmap.getWidth(),
					bitmap.getHeight());
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			m_closeButton.setLayoutParams(btnParams);

			// A view can have only one parent; detaching first keeps addView from throwing.
			if (m_closeButton.getParent() != null) {

				((ViewGroup) m_closeButton.getParent()).removeView(m_closeButton);

			}
			m_containerLayout.addView(m_closeButton);

			m_closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 取消请求。
					if (null != m_webView)
						closeWebView();
					// 发送消息到sdk。
					if (null != m_activity && m_activity instanceof Cocos2dxActivity) {
						((Cocos2dxActivity) m_activity).getGLSurfaceView().queueEvent(new Runnable() {
							public void run() {
								didCloseWebView();

							}
						});
					}

				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The outer box is the close size plus the passed size, centered on the display. E.g. a
	 * 1080x1920 display, close 60x60 and size 600x800 give a 660x860 box, left margin
	 * (1080-660)*0.5=210, top (1920-860)*0.5=530, right 1080-210-600=270 and bottom
	 * 1920-530-800=590.
	 */
	private static void initFrameLayout(int x, int y, int paddingWidth, int paddingHeight, int close_width,
			int close_height) {

		// 关闭按钮大小。
		m_closeBtnWidth = close_width;
		m_closeBtnHeight = close_height;
		m_layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		m_layoutParams.leftMargin = 0;
		m_layoutParams.topMargin = 0;
		m_layoutParams.width = m_closeBtnWidth + paddingWidth;
		m_layoutParams.height = m_closeBtnHeight + paddingHeight;

		m_webLayoutParams = new RelativeLayout.LayoutParams(m_closeBtnWidth + paddingWidth,
				m_closeBtnHeight + paddingHeight);
		// 居中显示。
		m_webLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		m_webLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		// The display's full pixel size is used for the centering margins.
		Display disp = m_activity.getWindowManager().getDefaultDisplay();

		int widthLimit = disp.getWidth();
		int heightLimit = disp.getHeight();
		int leftMargin = (int) ((widthLimit - (m_closeBtnWidth + paddingWidth)) * 0.5);
		int topMargin = (int) ((heightLimit - (m_closeBtnHeight + paddingHeight)) * 0.5);
		m_layoutParams.setMargins(leftMargin, topMargin, widthLimit - leftMargin - paddingWidth,
				heightLimit - topMargin - paddingHeight);
		// The inner layout is inset on each side by 30% of the close size, 18 px for a 60 px
		// button.
		m_webLayoutParams.setMargins((int) (m_closeBtnWidth * 0.3), (int) (m_closeBtnHeight * 0.3),
				(int) (m_closeBtnWidth * 0.3), (int) (m_closeBtnHeight * 0.3));
	}

	/**
	 * Discards any current WebView and builds a new one using the current fit setting, with
	 * JavaScript on, navigation kept in the view and a load timeout, then adds it to m_webLayout.
	 * It touches views, so it runs on the handler thread.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private static void initWebView() {
		removeWebView();
		if (m_webView == null) {
			m_webView = new WebView(m_activity) {

				// Returning true marks the back key handled, so it neither navigates back nor
				// reaches the Activity.
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					// 屏蔽返回键,其余按键默认处理。
					return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(keyCode, event);
				}

			};

			// With true, the page is laid out at its wide viewport width and zoomed out to fit;
			// with false it shows at original size.
			m_webView.getSettings().setLoadWithOverviewMode(m_pageIsFit);
			m_webView.getSettings().setUseWideViewPort(m_pageIsFit);
			m_webView.getSettings().setSupportZoom(true);
			m_webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			// Set chrome client.
			m_webView.setWebChromeClient(new WebChromeClient());

			// Set client.
			m_webView.setWebViewClient(new WebViewClient() {
				// Each navigation loads in this same WebView; returning true keeps the system from
				// handling the URL elsewhere.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// 通过定时器来判断网页是否超时。
					if (m_timer == null)
						m_timer = new Timer();
					// Runs on the Timer thread; if progress is still below 100 it posts MSG_CLOSE,
					// reports the timeout to native code and cancels the timer.
					TimerTask tt = new TimerTask() {
						public void run() {
							if (m_webView.getProgress() < 100) {
								System.out.print("java: webView load web timeout \n");
								// 发送消息到外部。
								Message msg = new Message();
								msg.what = MSG_CLOSE;
								m_handler.sendMessage(msg);
								// 发送消息到sdk。
								if (null != m_activity && m_activity instanceof Cocos2dxActivity) {
									((Cocos2dxActivity) m_activity).getGLSurfaceView().queueEvent(new Runnable() {
										public void run() {
											didFailLoadWebWithErrorMessage("load timeout");

										}
									});
								}

								// 释放定时器。
								if (m_timer != null) {
									m_timer.cancel();
									m_timer.purge();
									m_timer = null;
								}
							}
						}
					};
					// First run is 120 s after the page starts, then every 1 ms until the timer is
					// cancelled by the task, onPageFinished or MSG_CLOSE.
					m_timer.schedule(tt, TIME_OUT_MS, 1);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					System.out.printf("java: webView load web %d \n", m_webView.getProgress());
					// The container reaches the Activity only through this message, so nothing
					// shows until a page finishes; each later finish re-attaches it.
					Message msg = new Message();
					msg.what = MSG_ADD_TO_ACTIVITY;
					m_handler.sendMessage(msg);
					if (null != m_activity && m_activity instanceof Cocos2dxActivity) {

						((Cocos2dxActivity) m_activity).getGLSurfaceView().queueEvent(new Runnable() {
							public void run() {
								didFinishLoadWeb();

							}
						});
					}

					// 释放定时器。
					if (m_timer != null) {
						m_timer.cancel();
						m_timer.purge();
						m_timer = null;
					}
				}
			});
			// 更新子视图布局。
			RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(m_layoutParams.width,
					m_layoutParams.height);
			webParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			webParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			m_webView.setLayoutParams(webParams);

			// m_webLayoutParams comes from initFrameLayout, which each openWeb call runs before
			// posting its load message.
			m_webLayout.setLayoutParams(m_webLayoutParams);

			if (m_webView.getParent() != null) {

				((ViewGroup) m_webView.getParent()).removeView(m_webView);

			}
			m_webLayout.addView(m_webView);

		}
	}

	/**
	 * Sets up the layout and stores the close image, then posts MSG_LOAD_DATA with the asset name;
	 * width and height here become the padding arguments of initFrameLayout.
	 */
	public static void openWebWithLocalFile(int x, int y, int width, int height, String filename, String close_image,
			int close_width, int close_height) {
		// 显示log。
		System.out.print("java: openWebWithLocalFile \n");
		System.out.printf("java: filename=%s \n", filename);

		// 初始化WebView布局参数。
		initFrameLayout(x, y, width, height, close_width, close_height);

		// 配置关闭按钮。
		m_closeImage = close_image;

		// 发送消息。
		Message msg = new Message();
		msg.what = MSG_LOAD_DATA;
		msg.obj = filename;
		m_handler.sendMessage(msg);
	}

	/**
	 * Like openWebWithLocalFile, but posts MSG_LOAD_URL so the handler calls loadUrl.
	 */
	public static void openWebWithNetUrl(int x, int y, int width, int height, String url, String close_image,
			int close_width, int close_height) {
		// 显示log。
		System.out.print("java: openWebWithNetUrl \n");
		System.out.printf("java: url=%s \n", url);

		// 初始化WebView布局参数。
		initFrameLayout(x, y, width, height, close_width, close_height);

		// 配置关闭按钮。
		m_closeImage = close_image;

		// 发送消息。
		Message msg = new Message();
		msg.what = MSG_LOAD_URL;
		msg.obj = url;
		m_handler.sendMessage(msg);
	}

	/**
	 * Detaches the button and drops the reference only when it is attached; a button with no
	 * parent is kept for reuse.
	 */
	private static void removeCloseButton() {
		if (null != m_closeButton && null != m_closeButton.getParent()) {

			((ViewGroup) m_closeButton.getParent()).removeView(m_closeButton);

			m_closeButton.destroyDrawingCache();
			m_closeButton = null;
		}
	}

	/**
	 * Destroys the WebView only when it has a parent; after that m_webView is null and initWebView
	 * builds a new one.
	 */
	private static void removeWebView() {
		if (m_webView != null && m_webView.getParent() != null) {

			((ViewGroup) m_webView.getParent()).removeView(m_webView);

			// 销毁WebView。
			m_webView.clearView();
			m_webView.destroy();
			m_webView = null;
		}
	}

	/**
	 * Must be called before any other method: it creates the layouts and m_handler, bound to the
	 * calling thread's Looper, and resets the fit setting to false.
	 */
	public static void setActivity(Activity activity) {
		m_activity = activity;
		m_pageIsFit = false;

		// 初始化句柄。
		m_containerLayout = new RelativeLayout(m_activity);
		m_webLayout = new RelativeLayout(m_activity);

		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_URL:
					initWebView();
					removeCloseButton();
					initCloseButton(m_closeImage);
					m_webView.loadUrl((String) msg.obj);
					break;
				case MSG_LOAD_DATA:
					initWebView();
					removeCloseButton();
					initCloseButton(m_closeImage);

					// An empty result removes the new WebView instead of loading anything.
					String sFileContent = getFileContent((String) msg.obj);
					System.out.printf("java: content=%s \n", sFileContent);
					if (sFileContent.length() > 0)
						m_webView.loadDataWithBaseURL(null, sFileContent, "text/html", "UTF-8", null);
					else
						removeWebView();
					break;
				case MSG_ADD_TO_ACTIVITY:

					// Detaching first lets the same layouts be re-added after each finished load
					// without addView throwing.
					if (m_webLayout.getParent() != null) {

						((ViewGroup) m_webLayout.getParent()).removeView(m_webLayout);

					}

					 m_containerLayout.addView(m_webLayout);
					 if (m_containerLayout.getParent() != null) {
					
					 ((ViewGroup) m_containerLayout.getParent()).removeView(m_containerLayout);
					
					 }
					 // m_layoutParams gives the outer box size and the centering margins from
					 // initFrameLayout.
					 m_activity.addContentView(m_containerLayout, m_layoutParams);

					// 配置关闭按钮。
					removeCloseButton();
					// The button is re-added after m_webLayout, so it is drawn above the web view.
					initCloseButton(m_closeImage);
					System.out.printf("m_layoutParams.y=%d \n", m_layoutParams.topMargin);
					break;
				case MSG_CLOSE:
					// 释放定时器。
					if (m_timer != null) {
						m_timer.cancel();
						m_timer.purge();
						m_timer = null;
					}
					// 关闭WebView以及关闭按钮。
					removeWebView();
					removeCloseButton();
					break;
				case MSG_VISIBLE:
					// Boxed by setVisible; INVISIBLE hides the views but keeps their layout space.
					Boolean isVisible = (Boolean) msg.obj;
					if (m_webView != null) {
						if (isVisible) {
							System.out.println("webview set visible true");
							m_webView.setVisibility(View.VISIBLE);
						} else {
							System.out.println("webview set visible false");
							m_webView.setVisibility(View.INVISIBLE);
						}
					}

					if (m_closeButton != null) {
						if (isVisible) {
							m_closeButton.setVisibility(View.VISIBLE);
						} else {
							m_closeButton.setVisibility(View.INVISIBLE);
						}
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * Applies at once to an existing WebView and to ones built later; setActivity resets it to
	 * false, so call this afterwards.
	 */
	public static void setScalesPageToFit(boolean scalesPageToFit) {
		m_pageIsFit = scalesPageToFit;
		if (null != m_webView) {
			m_webView.getSettings().setLoadWithOverviewMode(m_pageIsFit);
			m_webView.getSettings().setUseWideViewPort(m_pageIsFit);
		}
	}
	
	/**
	 * Posts MSG_VISIBLE; the handler changes the WebView and close button, skipping whichever is
	 * null.
	 */
	public static void setVisible(boolean isVisible) {
		System.out.print("java: setVisible \n");
		// 发送消息。
		Message msg = new Message();
		msg.what = MSG_VISIBLE;
		msg.obj = Boolean.valueOf(isVisible);
		m_handler.sendMessage(msg);
	}
	
}

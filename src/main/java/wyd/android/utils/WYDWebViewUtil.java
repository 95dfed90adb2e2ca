/*
 * A full-screen translucent dialog that shows either a web URL or an HTML file from the app's
 * assets in a framed WebView, with a loading spinner and a close button. The constructor only
 * stores the address; onCreate builds the views, and loading begins inside initWebView.
 * MonitorWebClient ties page events to the shared mSpinner and mWebView: a page start shows the
 * spinner, a finish hides it and reveals the WebView, and a load error closes the dialog and
 * reports through WYDWebView. The back key is swallowed by the dialog, the WebView and the
 * spinner, and the close button dismisses the dialog and reports through
 * WYDWebView.didCloseWebView.
 */
package wyd.android.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import wyd.android.R;
import wyd.android.ui.WYDWebView;

public class WYDWebViewUtil extends Dialog {

	/**
	 * Static, so this one params object is shared by every WebView this class creates.
	 */
	static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	private static final String TAG = "Weibo-WebView";
	static FrameLayout.LayoutParams WRAP = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	/**
	 * Passed to the Dialog constructor, giving a translucent window without a title bar.
	 */
	private static int theme = android.R.style.Theme_Translucent_NoTitleBar;

	private RelativeLayout mContent;

	private String mUrl;

	/**
	 * Created in initSpinner before the WebView starts loading; MonitorWebClient shows and
	 * dismisses it for each page.
	 */
	private ProgressDialog mSpinner;
	private WebView mWebView;

	/**
	 * Holds mWebView with an inner margin so its background drawable shows as a frame, and is
	 * itself placed inside mContent.
	 */
	private RelativeLayout webViewContainer;

	/**
	 * Page-event callbacks installed on mWebView; they read the outer dialog's mSpinner and
	 * mWebView, which initSpinner and initWebView set before loading begins.
	 */
	private class MonitorWebClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished URL: " + url);
			super.onPageFinished(view, url);
			// The WebView starts INVISIBLE in initWebView and is shown only once a page has
			// finished loading.
			if (mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted URL: " + url);
			super.onPageStarted(view, url, favicon);
			// Shown on every page load and hidden again in onPageFinished.
			mSpinner.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Each cleanup call has its own try block, so a failure in one does not skip the rest
			// or the dismiss below.
			try {
				mWebView.stopLoading();
			} catch (Exception e) {
			}

			try {
				mWebView.clearView();
			} catch (Exception e) {
			}

			// Returns the WebView to the previous page in its history, if there is one.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}

			Log.d(TAG, "onReceivedError: " + description);

			// The whole dialog is closed, and the error text is then reported through
			// WYDWebView.didFailLoadWebWithErrorMessage.
			dismiss();

			WYDWebView.didFailLoadWebWithErrorMessage(description);
		}

		@Override
		public void onReceivedSslError(WebView webview, SslErrorHandler handler,
				SslError error) {
			// Refuse pages whose certificate does not validate
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "Redirect URL: " + url);

			// sms: links open an SMS compose intent instead of loading; for "sms:5551234" the
			// address extra is "5551234", and replace removes every "sms:" in the string, not only
			// the prefix.
			if (url.startsWith("sms:")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				getContext().startActivity(sendIntent);
				// Returning true tells the WebView the URL was handled, so it does not navigate.
				return true;
			}
			// Any other URL falls through to the default handling, which lets the WebView load it
			// itself.
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	/**
	 * Only stores the address; nothing is built or loaded until the dialog is shown and onCreate
	 * runs.
	 */
	public WYDWebViewUtil(Context context, String url) {
		super(context, theme);

		this.mUrl = url;
	}

	/**
	 * Reads an asset as text and adds '\n' after each line, so lines "<p>" and "</p>" give
	 * "<p>\n</p>\n". On IOException it returns the exception message, which the caller then loads
	 * as the page body.
	 */
	private String getFileContent(String fileName) {
		InputStream is = null;
		BufferedReader br = null;
		try {
			is = getContext().getAssets().open(fileName);

			StringBuffer sb = new StringBuffer();
			String inputLine = null;
			br = new BufferedReader(new InputStreamReader(is));
			while ((inputLine = br.readLine()) != null)
				sb.append(inputLine).append('\n');

			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return e.getMessage();
		} finally {
			// Both readers are closed in finally, so the asset stream is released on the success
			// path and the failure path alike.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Must run after initWebView: views added later to a RelativeLayout are drawn on top, so the
	 * button stays above the web container. The 15 top margin is in raw pixels.
	 */
	private void initCloseButton() {
		ImageView closeBtn = new ImageView(getContext());

		closeBtn.setLayoutParams(WRAP);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses the spinner and the dialog first, then notifies WYDWebView that the
				// view was closed.
				WYDWebViewUtil.this.onBack();

				WYDWebView.didCloseWebView();
			}
		});
		closeBtn.setImageResource(R.drawable.close_icon);

		ViewGroup.MarginLayoutParams marginLp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		marginLp.setMargins(0, 15, 0, 0);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(marginLp);
		// Pins the button to the top-right corner of mContent.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mContent.addView(closeBtn, lp);
	}

	private void initSpinner() {
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");

		// Back returns true (consumed), so it cannot cancel the spinner; any other key closes the
		// spinner and the dialog through onBack and is left unconsumed.
		mSpinner.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Log.i(TAG, "Spinner onKey: " + keyCode);
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				} else {
					onBack();
					return false;
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		webViewContainer = new RelativeLayout(getContext());

		// An anonymous subclass that swallows the back key so the WebView does not navigate back
		// on it; other keys get normal handling.
		mWebView = new WebView(getContext()) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					return true;
				} else {
					return super.onKeyDown(keyCode, event);
				}
			}
		};

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new MonitorWebClient());

		if (this.mUrl.startsWith("http") || this.mUrl.startsWith("https")) {
			mWebView.loadUrl(mUrl);
		} else {
			// Anything else is treated as a file in the assets folder
			String fileContent = getFileContent(mUrl);
			mWebView.loadDataWithBaseURL(null, fileContent, "text/html",
					"UTF-8", null);
		}

		mWebView.setLayoutParams(FILL);
		mWebView.setVisibility(View.INVISIBLE);

		mWebView.setWebChromeClient(new WebChromeClient());

		WebSettings webSettings = mWebView.getSettings();
		// The loaded page runs with JavaScript and DOM storage and may open windows without a user
		// gesture.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// View container view provides background
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// prepare space for shadow
		float density = getContext().getResources().getDisplayMetrics().density;
		// The margins scale with screen density: at density 2.0 each side is 20 px, at 1.5 it is
		// 15 px.
		webViewParams.leftMargin = (int) (10 * density);
		webViewParams.topMargin = (int) (10 * density);
		webViewParams.rightMargin = (int) (10 * density);
		webViewParams.bottomMargin = (int) (10 * density);

		webViewContainer.setBackgroundResource(R.drawable.weibosdk_dialog_bg);
		webViewContainer.addView(mWebView, webViewParams);

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		Resources rs = getContext().getResources();
		// The outer margins come from dimension resources already converted to pixels, so the
		// dialog's inset from the screen edges can vary per screen configuration.
		containerParams.leftMargin = rs
				.getDimensionPixelSize(R.dimen.webwiew_dialog_left_margin);
		containerParams.rightMargin = rs
				.getDimensionPixelSize(R.dimen.webwiew_dialog_right_margin);
		containerParams.topMargin = rs
				.getDimensionPixelSize(R.dimen.webwiew_dialog_top_margin);
		containerParams.bottomMargin = rs
				.getDimensionPixelSize(R.dimen.webwiew_dialog_bottom_margin);
		mContent.addView(webViewContainer, containerParams);

	}

	/**
	 * The spinner dismiss is guarded so a failure there does not stop the dialog itself from being
	 * dismissed.
	 */
	protected void onBack() {
		try {
			mSpinner.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before content is added, which is why addContentView
		// comes last in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

		// mContent must exist before the init calls below add views to it. initSpinner must come
		// before initWebView, because loading starts there and MonitorWebClient uses mSpinner.
		mContent = new RelativeLayout(getContext());
		mContent.setBackgroundColor(Color.TRANSPARENT);
		// create spinner
		initSpinner();
		// create webview
		initWebView();
		// create button
		initCloseButton();

		// The assembled layout fills the dialog window, and its transparent background lets the
		// translucent theme show around the framed WebView.
		addContentView(mContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Because back is swallowed, the dialog is closed by the close button, a non-back key on
		// the spinner or a load error instead.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Before onCreate mWebView is null and this call does nothing; a later onPageFinished sets the
	 * WebView visible again whatever was passed here.
	 */
	public void setVisibility(boolean value) {
		if (mWebView != null) {
			if (value) {
				mWebView.setVisibility(View.VISIBLE);
			} else {
				mWebView.setVisibility(View.INVISIBLE);
			}
		}
	}
}

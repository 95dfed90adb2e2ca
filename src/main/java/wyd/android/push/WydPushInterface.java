package wyd.android.push;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class WydPushInterface {
	private static final String TAG = "WydPushInterface";

	private static final WydPushInterface instance = new WydPushInterface();
	private Activity activity = null;
	private Intent intent = null;

	// 单例
	private WydPushInterface() {

	}

	public static WydPushInterface getInstance() {
		return instance;
	}

	// log
	private static final void printLog(String strMsg) {
		if (strMsg.length() > 0) {
			Log.i(TAG, strMsg);
		}
	}

	// get
	public Activity getActivity() {
		return activity;
	}

	// 初始化
	public void init(Activity act, String filePath) {
		// Only the first call takes effect. Later calls are ignored, including any different
		// filePath.
		if (activity == null) {
			printLog(act.getApplication().toString());
			printLog(act.getApplicationContext().toString());
			printLog(act.toString());

			activity = act;
			if (intent == null) {
				intent = new Intent("wyd.intent.backgroundService");
				// The package keeps the action resolving to this app's service where implicit
				// service intents are refused (apps that target Android 5.0 and later, Robolectric).
				intent.setPackage(act.getPackageName());
				// BackGroundService reads this FILEPATH extra in onStartCommand as the download
				// source.
				intent.putExtra("FILEPATH", filePath);
			}
			printLog(intent.toString());
		}
	}

	// 启动服务
	public boolean startService() {
		printLog("Start Service");
		// True only when the system resolved a service for the intent.
		return activity.startService(intent) != null;
	}

	// 结束服务
	public boolean stopService() {
		printLog("Stop Service");
		return activity.stopService(intent);
	}
}

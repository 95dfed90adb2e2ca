/*
 * Bridges location queries from native code to LocationAndroid and returns each result through
 * native callbacks run on the Cocos2d-x GL thread. getCoordinate and getlocation answer at once.
 * Location updates sent to the Handler registered in setActivity answer later. All paths end in
 * callbackOnGLThread, which needs setActivity to have been given a Cocos2dxActivity.
 */
package wyd.android.ui;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import wyd.android.location.LocationAndroid;

public class WZLocation {

	private static final int RESULT_FALSE = 0;
	private static final int RESULT_TRUE = 1;
	private static final String TAG = "WZLocation";
	private static Activity m_activity = null;
	private static Handler m_handler = null;

	private static void callbackOnGLThread(final int result,
			final String message) {
		// With no activity or an activity of another type, the result is dropped without any
		// callback.
		if (m_activity != null && m_activity instanceof Cocos2dxActivity) {
			((Cocos2dxActivity) m_activity).runOnGLThread(new WZCallbackRunnable(result, message));
		}
	}

	private static class WZCallbackRunnable implements Runnable {

		private int m_result;
		private String m_message;

		public WZCallbackRunnable(int result, String message) {
			m_result = result;
			m_message = message;
		}

		@Override
		public void run() {
			// A null or empty message selects the result-only callback.
			if (m_message != null && m_message.length() > 0) {
				onDidFinishWithMessage(m_result, m_message);
			} else {
				onDidFinish(m_result);
			}
		}
	}

	public static void getCoordinate() {
		// Only index 0 (longitude) and index 1 (latitude) are read.
		final double[] coordinate = new double[3];
		if (LocationAndroid.getInstance().getCoordinate(coordinate).equals("")) {
			printLog("- -");
			callbackOnGLThread(RESULT_FALSE, "Please enable location services");
		} else {
			printLog("^ ^");
			// Example: longitude 116.4 and latitude 39.9 give {"Longitude":116.4,"Latitude":39.9}.
			final String strJson = "{\"Longitude\":" + coordinate[0]
					+ ",\"Latitude\":" + coordinate[1] + "}";
			printLog("strJson: " + strJson);
			callbackOnGLThread(RESULT_TRUE, strJson);
		}
	}

	public static void getlocation(double longitude, double latitude) {
		// Latitude comes first, so latitude 39.9 and longitude 116.4 give "39.9,116.4".
		final String strCoordinate = "" + latitude + "," + longitude;
		final String strAddress = LocationAndroid.getInstance().getAddress(
				strCoordinate);
		if (strAddress.equals("")) {
			callbackOnGLThread(RESULT_FALSE, "Please check network state");
		} else {
			printLog("strAddress: " + strAddress);
			callbackOnGLThread(RESULT_TRUE, strAddress);
		}
	}

	public static boolean isRunning() {
		return LocationAndroid.getInstance().isRunning();
	}

	private native static void onDidFinish(int result);

	private native static void onDidFinishWithMessage(int result, String message);

	private static final void printLog(String log) {
		if (log.length() > 0) {
			Log.i(TAG, log);
		}
	}

	public static void setActivity(Activity activity) {
		m_activity = activity;
		LocationAndroid.setActivity(m_activity);
		// Bound to the Looper of the thread calling setActivity. Messages with what 1 carry a
		// Location and are reported as success in the same JSON form as getCoordinate.
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					Location location = (Location) msg.obj;
					String strJson = "{\"Longitude\":"
							+ location.getLongitude() + ",\"Latitude\":"
							+ location.getLatitude() + "}";
					printLog("strJson: " + strJson);
					callbackOnGLThread(RESULT_TRUE, strJson);
					break;
				}
				default:
					break;
				}
			}
		};
		LocationAndroid.getInstance().registerHandler(m_handler);
	}

	public static void stopLocation() {
		LocationAndroid.getInstance().stopListener();
	}
}

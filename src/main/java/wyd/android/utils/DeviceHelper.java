/*
 * Static vibration helpers that reach the system vibrator through the activity stored by
 * setActivity, so setActivity must run before either vibrate call.
 */
package wyd.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class DeviceHelper {

	private static Activity m_activity;

	public static void setActivity(Activity activity) {

		m_activity = activity;
	}

	public static void vibrate(long milliseconds) {

		Vibrator vibrator = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	public static void vibrate(long[] pattern, boolean repeat) {

		Vibrator vibrator = (Vibrator) m_activity.getSystemService(Context.VIBRATOR_SERVICE);
		int repeatIndex = -1;

		if (repeat == true) {

			// Android repeats from this index in the pattern; the initial -1 plays the pattern
			// once.
			repeatIndex = 1;
		}

		vibrator.vibrate(pattern, repeatIndex);
	}
};

/*
 * Static getters for app and device details: the app version comes from the package manager
 * through the activity given to setActivity, and the remaining values come from the default Locale
 * and Build fields without using the activity.
 */
package wyd.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {
	private static Activity m_activity;

	public static String appBuildVersion() {

		return appVersion();
	}

	public static String appVersion() {
		// Returned when no activity is set or the package lookup fails.
		String str = "0.0";

		if (m_activity != null) {
			PackageManager manager = m_activity.getPackageManager();
			try {
				System.out.printf("m_activity.getPackageName=%s \n",
						m_activity.getPackageName());
				PackageInfo info = manager.getPackageInfo(m_activity.getPackageName(), 0);
				str = info.versionName;

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return str;
	}

	public static String deviceId() {

		// m_activity is dereferenced without a check, so setActivity must come first.
		TelephonyManager tm = (TelephonyManager) m_activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static String localeCurrencyCode() {

		Locale locale = Locale.getDefault();

		// Returns the default locale's country code, such as "CN" for Locale.CHINA.
		return locale.getCountry();
	}

	public static String localeLanguageCode() {

		Locale locale = Locale.getDefault();

		return locale.getLanguage();
	}

	public static String name() {

		return Build.MODEL;
	}

	public static void setActivity(Activity activity) {

		m_activity = activity;
	}

	public static String systemName() {

		return Build.PRODUCT;
	}

	public static String systemVersion() {

		return Build.VERSION.RELEASE;
	}
};

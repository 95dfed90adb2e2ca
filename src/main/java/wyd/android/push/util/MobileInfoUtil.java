/*
 * Reads device facts from Android system services: getIMEI returns the telephony device id and
 * logs the subscriber id, model and line number as a side effect. getNetState reports whether the
 * active network is available and connected. The telephony calls need the READ_PHONE_STATE
 * permission and the network query needs ACCESS_NETWORK_STATE.
 */
package wyd.android.push.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

public class MobileInfoUtil {
	
	
	private static final String TAG = "MobileInfoUtil";
	
	private MobileInfoUtil() {}
	
	
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = telephonyManager.getDeviceId();
		printLog("IMEI: " + IMEI);		
		printLog("IMSI: " + telephonyManager.getSubscriberId());
		printLog("MODEL: " + Build.MODEL);
		printLog("NUMBER: " + telephonyManager.getLine1Number());
		return IMEI;
	}
	
	
	/**
	 * Returns false when there is no active network, or when it is not available or not connected;
	 * true only in the connected case.
	 */
	public static boolean getNetState(Context context) {
		boolean bStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivityManager.getActiveNetworkInfo() != null) {
    		NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
    		if ((mNetworkInfo != null) && mNetworkInfo.isAvailable()) {
    			printLog("Network State: " + mNetworkInfo.getState().toString());
    			bStatus = mNetworkInfo.isConnected();
    		}				
    	}
    	return bStatus;
	}
	

	/**
	 * Empty messages are skipped; a null message would throw on length().
	 */
	private static final void printLog(String strMsg) {
	    if (0 < strMsg.length()) {
	        Log.i(TAG, strMsg);
	    }
	}
	
	
}

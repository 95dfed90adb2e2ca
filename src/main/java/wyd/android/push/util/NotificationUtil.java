/*
 * Posts and cancels a status-bar notification that, when tapped, relaunches the class of the
 * activity given to the constructor as a launcher entry. showNotification stores the title,
 * content, icon and link, then NotifyFunc builds and posts the notification; cancelNotification
 * removes it through the same id. expandNotify opens the notification panel by reflection.
 */
package wyd.android.push.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class NotificationUtil {
	
	
	private static final String TAG = "NotificationUtil";
	
	/**
	 * Static, so the count is shared by every instance; it only grows, by one for each
	 * notification posted.
	 */
	private static int iNumbers = 0;
	
	/**
	 * Stays 0, so every instance posts to and cancels the same notification id, and a new
	 * notification replaces the last one.
	 */
	private int iId = 0;
	private String strTitle = "";
	private String strContent = "";	
	private int iIcon = 0;
	private String strLink = "";	
	private Activity activity;

	
	public NotificationUtil(Activity activity) {
		PrintLog(activity.toString());
		PrintLog(activity.getApplicationContext().toString());
		PrintLog(activity.getClass().toString());
		PrintLog(activity.toString());
		this.activity = activity;
	}
	

	/**
	 * The intent targets the activity's own class with the launcher action and category, so a tap
	 * brings the app's task forward instead of stacking a new copy.
	 */
	private void NotifyFunc(boolean bEnable) {
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		if (bEnable) {
			Notification notification = new Notification(iIcon, strTitle, System.currentTimeMillis());
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);			
		    intent.setClass(activity.getApplicationContext(), activity.getClass()); 
		    intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK); 
			PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
			notification.setLatestEventInfo(activity, strTitle, strContent, pendingIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// With both flags, a tap removes the notification but a clear-all leaves it in place.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			++iNumbers;
			notification.number = iNumbers;
			PrintLog("notification.number: " + iNumbers);
			// The pattern starts with a pause: wait 100 ms, vibrate 250 ms, pause 500 ms, vibrate
			// 500 ms; vibrating needs the VIBRATE permission.
			notification.vibrate = new long[]{100, 250, 500, 500};
			notificationManager.notify(iId, notification);
		} else {
			notificationManager.cancel(iId);
		}
	}

	
	private static final void PrintLog(String strMsg) {
	    if (0 < strMsg.length()) {
	        Log.i(TAG, strMsg);
	    }
	}
	
	
	public void cancelNotification() {
		PrintLog("cancelNotification");
		NotifyFunc(false);
	}
	

	/**
	 * StatusBarManager is not public, so its method is looked up by name: "expand" up to API level
	 * 16 (JELLY_BEAN), "expandNotificationsPanel" after it. Any failure, such as a missing method
	 * or permission, is printed and ignored.
	 */
	public void expandNotify() {  
		int currentapiVersion = Build.VERSION.SDK_INT;  
        try {  
            Object service = activity.getSystemService("statusbar");  
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");  
            if (service != null) {  
            	Method expand = null;
                if (Build.VERSION_CODES.JELLY_BEAN >= currentapiVersion) {  
                    expand = statusbarManager.getMethod("expand");  
                } else {  
                	expand = statusbarManager.getMethod("expandNotificationsPanel");  
                }  
                expand.setAccessible(true);  
                expand.invoke(service);  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
    } 
	
	
	/**
	 * The fields are overwritten on each call, so the notification always shows the latest values.
	 */
	public void showNotification(String strNoticeTitle, String strNoticeContent, int iNoticeIcon, String strNoticeLink) {
		PrintLog("ShowNotification");
		strTitle = strNoticeTitle;
		strContent = strNoticeContent;
		iIcon = iNoticeIcon;
		strLink = strNoticeLink;
		PrintLog("Title: " + strTitle);
		PrintLog("Content: " + strContent);		
		PrintLog("Icon: " + iIcon);
		PrintLog("Link: " + strLink);
		NotifyFunc(true);
	}


}

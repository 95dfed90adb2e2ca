/*
 * Receives the alarm broadcast scheduled by WZNotification and starts WZAlarmService with the same
 * extras, which carry the notification title and content.
 */
package wyd.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WZAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("WZAlarmReceiver onReceive");
		Bundle bundle = intent.getExtras();
		System.out.print(bundle);
		Intent serviceIntent = new Intent(context, WZAlarmService.class);
		serviceIntent.putExtras(bundle);
		context.startService(serviceIntent);
	}
}

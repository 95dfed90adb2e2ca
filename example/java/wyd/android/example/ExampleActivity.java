/*
 * Hands this activity to each UI, device and channel helper when the activity is created, then
 * initialises push and starts its service.
 */
package wyd.android.example;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import wyd.android.push.WydPushInterface;
import wyd.android.ui.WYDWebView;
import wyd.android.ui.WZLocation;
import wyd.android.ui.WZNotification;
import wyd.android.ui.WZWebView;
import wyd.android.utils.DeviceHelper;
import wyd.android.utils.DeviceInfo;
import wyd.android.utils.WZChannelUtils;

/**
 * The game's activity, as a cocos2d-x game sets the library up. The push server's url comes from
 * the system property push.url.
 */
public class ExampleActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass runs first so the activity is fully created before the helpers keep a
		// reference to it.
		super.onCreate(savedInstanceState);
		WZWebView.setActivity(this);
		WYDWebView.setActivity(this);
		WZNotification.setActivity(this);
		WZLocation.setActivity(this);
		DeviceHelper.setActivity(this);
		DeviceInfo.setActivity(this);
		WZChannelUtils.setActivity(this);
		// System.getProperty returns null when push.url is unset, and init receives that value as
		// is. It is called before startService on the same singleton.
		WydPushInterface.getInstance().init(this, System.getProperty("push.url"));
		WydPushInterface.getInstance().startService();
	}
}

/*
 * Robolectric tests that check DeviceHelper, DeviceInfo, WZChannelUtils and MobileInfoUtil against
 * shadowed Android system services. Before each test, launch starts the example activity and puts
 * its telephony shadow into a ready SIM state. The tests then change shadow values, the JVM
 * default locale, secure settings or the mmiap.xml test resource, and assert what the utilities
 * report back.
 */
package wyd.android.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import wyd.android.example.ExampleActivity;
import wyd.android.example.ExampleGame;
import wyd.android.push.util.MobileInfoUtil;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	private ExampleActivity activity;
	private ShadowTelephonyManager telephony;

	@Before
	public void launch() throws Exception {
		// Each test gets a freshly launched activity, and the shadow fetched next belongs to that
		// activity's TelephonyManager. The tests change it and expect the utilities to read the
		// new values.
		activity = ExampleGame.launch();
		telephony = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// A ready SIM is the baseline because operatorCodes shows that an absent SIM makes
		// checkOperator report unknown, even for a known code such as 46000.
		telephony.setSimState(TelephonyManager.SIM_STATE_READY);
	}

	@Test
	public void vibrates() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		DeviceHelper.vibrate(300);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		// Per the assertions below, the pattern is handed on unchanged and the flag true becomes
		// repeat index 1.
		DeviceHelper.vibrate(new long[] { 100, 200, 300 }, true);
		assertEquals("[100, 200, 300]", Arrays.toString(shadowOf(vibrator).getPattern()));
		assertEquals(1, shadowOf(vibrator).getRepeat());
	}

	@Test
	public void reportsDeviceInfo() {
		telephony.setDeviceId("860000000000001");
		// This changes the JVM-wide default and is never restored, so later tests in the same JVM
		// also run under zh-CN.
		Locale.setDefault(Locale.CHINA);
		assertEquals("1.0", DeviceInfo.appVersion());
		assertEquals("1.0", DeviceInfo.appBuildVersion());
		assertEquals("860000000000001", DeviceInfo.deviceId());
		assertEquals("860000000000001", MobileInfoUtil.getIMEI(activity));
		// localeCurrencyCode is expected to give the country code CN, not a currency code.
		assertEquals("CN", DeviceInfo.localeCurrencyCode());
		assertEquals("zh", DeviceInfo.localeLanguageCode());
	}

	@Test
	public void reportsCarrierAndChannel() {
		telephony.setSimOperator("46000");
		telephony.setLine1Number("13800000000");
		telephony.setNetworkOperator("46002");
		telephony.setSimSerialNumber("8986000000");
		telephony.setSubscriberId("460001234567890");
		assertEquals(WZChannelUtils.SIM_OPERATOR_MOBLIE, WZChannelUtils.checkOperator());
		assertTrue(WZChannelUtils.isCanSendSMS());
		assertEquals("13800000000", WZChannelUtils.getLine1Number());
		assertEquals("46002", WZChannelUtils.getNetworkOperator());
		assertEquals("8986000000", WZChannelUtils.getSimSerialNumber());
		assertEquals(TelephonyManager.SIM_STATE_READY, WZChannelUtils.getSimState());
		assertEquals("460001234567890", WZChannelUtils.getSubscriberId());
		// This value depends on the mmiap.xml test resource. noChannelFileAndNoNetwork hides that
		// file and expects an empty string instead.
		assertEquals("2200139570", WZChannelUtils.getMMIapChannel());
	}

	@Test
	public void operatorCodes() {
		// Row i lists the codes expected to map to operators[i]. The code is passed as the
		// assertion message, so a failure names the code that broke.
		String[][] codes = { { "46003", "46005" }, { "46000", "46002", "46007" }, { "46001", "46006" },
				{ "46009", "" } };
		int[] operators = { WZChannelUtils.SIM_OPERATOR_TELECOM, WZChannelUtils.SIM_OPERATOR_MOBLIE,
				WZChannelUtils.SIM_OPERATOR_UNICOM, WZChannelUtils.SIM_OPERATOR_UNKNOWN };
		for (int i = 0; i < codes.length; i++) {
			for (String code : codes[i]) {
				telephony.setSimOperator(code);
				assertEquals(code, operators[i], WZChannelUtils.checkOperator());
			}
		}
		telephony.setSimOperator("46000");
		telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(WZChannelUtils.SIM_OPERATOR_UNKNOWN, WZChannelUtils.checkOperator());
	}

	@Test
	public void smsNeedsKnownOperatorOutsideAirplaneMode() {
		telephony.setSimOperator("46009");
		assertFalse(WZChannelUtils.isCanSendSMS());
		telephony.setSimOperator("46001");
		assertTrue(WZChannelUtils.isCanSendSMS());
		// A device answers this System key from Global; Robolectric keeps it where it is put.
		Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertTrue(WZChannelUtils.isAirplaneMode());
		assertFalse(WZChannelUtils.isCanSendSMS());
	}

	@Test
	public void noChannelFileAndNoNetwork() throws Exception {
		File file = new File(getClass().getClassLoader().getResource("mmiap.xml").toURI());
		File hidden = new File(file.getPath() + ".hidden");
		// The resource is renamed so that getMMIapChannel cannot find it. The finally block
		// renames it back so other tests still see it.
		assertTrue(file.renameTo(hidden));
		try {
			assertEquals("", WZChannelUtils.getMMIapChannel());
		} finally {
			hidden.renameTo(file);
		}

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow provides an active network by default. Clearing it makes getNetState report
		// false.
		assertTrue(MobileInfoUtil.getNetState(activity));
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(MobileInfoUtil.getNetState(activity));
	}
}

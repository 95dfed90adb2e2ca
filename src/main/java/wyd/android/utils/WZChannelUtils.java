/*
 * Static helpers for SIM and carrier details, built on a TelephonyManager obtained from the
 * activity passed to setActivity. The telephony getters fall back to empty or unknown values while
 * that manager is null. checkOperator maps SIM operator codes to the SIM_OPERATOR_* constants, and
 * isCanSendSMS combines that result with the airplane-mode setting. getMMIapChannel reads
 * mmiap.xml from the class loader through getResFileContent and extracts its channel element.
 * m_operator is separate state that only setOperator writes and getOperator reads.
 */
package wyd.android.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WZChannelUtils {

	/**
	 * 未知运营商
	 */
	public static final int SIM_OPERATOR_UNKNOWN = 0;

	/**
	 * 中国电信运营商
	 */
	public static final int SIM_OPERATOR_TELECOM = 1;

	/**
	 * 中国移动运营商
	 */
	public static final int SIM_OPERATOR_MOBLIE = 2;

	/**
	 * 中国联通运营商
	 */
	public static final int SIM_OPERATOR_UNICOM = 3;

	/**
	 * Set by setActivity; isAirplaneMode, getMMIapChannel and initTelephonyManager dereference it
	 * without a null check.
	 */
	private static Activity m_activity = null;

	/**
	 * 电信运营商管理器
	 */
	private static TelephonyManager m_telephonyManager = null;

	/**
	 * 电信运营商标识
	 */
	private static int m_operator = SIM_OPERATOR_UNKNOWN;

	/**
	 * 判断运营商方法
	 * 
	 * @return 运营商标识
	 */
	public static int checkOperator() {
		// Stays unknown with no manager, no SIM, no operator string or a code outside the lists
		// below; the result is returned but never stored in m_operator.
		int operator = SIM_OPERATOR_UNKNOWN;

		if (m_telephonyManager == null)
			return operator;

		// 获得运营商信息
		String simOperator = m_telephonyManager.getSimOperator();
		int simState = m_telephonyManager.getSimState();

		// With SIM_STATE_ABSENT the operator string is ignored even if one was returned.
		if (TelephonyManager.SIM_STATE_ABSENT == simState) {
			System.out.println("无卡设备");
		} else {
			if (simOperator != null) {

				System.out.println("checkOperator,operator=" + simOperator);
				// Codes are compared as whole strings: "46003" gives SIM_OPERATOR_TELECOM, while a
				// longer string that merely starts with it stays unknown.
				if (simOperator.equals("46003") || simOperator.equals("46005")) {
					operator = SIM_OPERATOR_TELECOM;
					System.out.println("中国电信运营商");
				} else if (simOperator.equals("46000")
						|| simOperator.equals("46002")
						|| simOperator.equals("46007")) {
					operator = SIM_OPERATOR_MOBLIE;
					System.out.println("中国移动运营商");
				} else if (simOperator.equals("46001")
						|| simOperator.equals("46006")) {
					operator = SIM_OPERATOR_UNICOM;
					System.out.println("中国联通运营商");
				} else {
					System.out.println("未知运营商");
				}
			} else {

				System.out.println("无法获取运营商信息");
			}
		}

		return operator;
	}

	/**
	 * 获取运营商返回的绑定手机号
	 * 
	 * @return 绑定手机号码
	 */
	public static String getLine1Number() {
		// Stays empty if setActivity has not run; otherwise the TelephonyManager's value is
		// returned as is.
		String line1Number = "";
		if (m_telephonyManager != null)
			line1Number = m_telephonyManager.getLine1Number();
		return line1Number;
	}

	public static String getMMIapChannel() {
		String channel = "";

		// Read through the activity's class loader, so setActivity must have run; the text comes
		// back with its line breaks removed.
		String mmiapCfg = getResFileContent("mmiap.xml", m_activity);

		XmlPullParserFactory factory;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlParser = factory.newPullParser();
			byte[] inputData = mmiapCfg.getBytes();
			xmlParser.setInput(new ByteArrayInputStream(inputData), "utf-8");

			int evtType = xmlParser.getEventType();
			// Walks every event to the end of the document; each channel start tag overwrites the
			// result, so with two channel elements the last one wins.
			while (evtType != XmlPullParser.END_DOCUMENT) {
				switch (evtType) {
				case XmlPullParser.START_TAG:
					String tag = xmlParser.getName();

					if ("channel".equals(tag)) {
						// nextText reads the element's text and leaves the parser on its end tag;
						// next() below then moves past it.
						channel = xmlParser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				evtType = xmlParser.next();
			}

		} catch (XmlPullParserException e) {
			// On a parse or read failure, the channel found so far, or the initial value, is
			// returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return channel;
	}

	/**
	 * 获取网络运营商代码
	 * 
	 * @return 网络运营商代码
	 */
	public static String getNetworkOperator() {
		String networkOperator = "";
		if (m_telephonyManager != null)
			networkOperator = m_telephonyManager.getNetworkOperator();
		return networkOperator;
	}

	/**
	 * Returns the value last passed to setOperator, SIM_OPERATOR_UNKNOWN until then; it does not
	 * query the SIM.
	 */
	public static int getOperator() {
		return m_operator;
	}

	/**
	 * 从类路径资源读取文本文件
	 * 
	 * @param fileName
	 *            资源文件名
	 * @param context
	 *            上下文
	 * @return 文本内容
	 */
	public static String getResFileContent(String fileName, Context context) {
		// fileName is looked up through the class loader of the context's class, not Android
		// resources or assets. Returns "" if the resource is missing or reading fails.
		String content = "";

		InputStream inputStream = context.getClass().getClassLoader()
				.getResourceAsStream(fileName);

		if (null == inputStream) {
			return content;
		}

		StringBuilder sb = new StringBuilder();
		String line;
		BufferedReader buffer = new BufferedReader(new InputStreamReader(
				inputStream));
		try {
			while ((line = buffer.readLine()) != null) {
				// Lines are joined with no separator, so "<a>" and "<b>" give "<a><b>", unlike
				// getFileContent in the web dialog, which keeps the newlines.
				sb.append(line);
			}
			// 关闭输入流
			buffer.close();
		} catch (IOException e) {
			return content;
		}
		content = sb.toString();

		return content;
	}

	/**
	 * 获取SIM序列号
	 * 
	 * @return SIM序列号
	 */
	public static String getSimSerialNumber() {
		String simSerialNumber = "";
		if (m_telephonyManager != null)
			simSerialNumber = m_telephonyManager.getSimSerialNumber();
		return simSerialNumber;
	}

	/**
	 * 获取SIM卡状态
	 * 
	 * @return SIM状态
	 */
	public static int getSimState() {
		// Reports SIM_STATE_UNKNOWN, not absent, when setActivity has not run.
		int simState = TelephonyManager.SIM_STATE_UNKNOWN;
		if (m_telephonyManager != null)
			simState = m_telephonyManager.getSimState();
		return simState;
	}

	/**
	 * 获取运营商用户标识
	 * 
	 * @return 用户标识
	 */
	public static String getSubscriberId() {
		String subscriberId = "";
		if (m_telephonyManager != null)
			subscriberId = m_telephonyManager.getSubscriberId();
		return subscriberId;
	}

	/**
	 * Called from setActivity; if the activity passed there was null this throws and
	 * m_telephonyManager keeps its previous value.
	 */
	private static void initTelephonyManager() {
		m_telephonyManager = (TelephonyManager) m_activity
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 判断是否为飞行模式
	 * 
	 * @return true表示飞行模式，false正常模式
	 */
	public static boolean isAirplaneMode() {

		// Reads AIRPLANE_MODE_ON from Settings.System, with 0 as the default when it is unset;
		// only a stored 1 counts as airplane mode.
		int status = Settings.System.getInt(m_activity.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		return (status == 1);
	}

	/**
	 * 是否可以发送短信
	 * 
	 * @return true可发送短信，false不可发送短信
	 */
	public static boolean isCanSendSMS() {

		boolean canSendSMS = false;

		// Airplane mode is checked first and skips the SIM check; otherwise any of the three known
		// operator constants allows sending, so an unknown code or an absent SIM gives false.
		if (!isAirplaneMode()) {
			int operator = checkOperator();
			if (operator == SIM_OPERATOR_UNICOM
					|| operator == SIM_OPERATOR_MOBLIE
					|| operator == SIM_OPERATOR_TELECOM) {
				canSendSMS = true;
			}
		}

		return canSendSMS;
	}

	public static void setActivity(Activity activity) {

		// The activity must be stored before initTelephonyManager reads it; calling this again
		// replaces both the activity and the manager.
		m_activity = activity;

		initTelephonyManager();
	}

	/**
	 * 设置当前运营商标识
	 * 
	 * @param operator
	 *            运营商标识
	 */
	public static void setOperator(int operator) {
		// Only read back by getOperator; checkOperator and isCanSendSMS ignore this value.
		m_operator = operator;
	}
};

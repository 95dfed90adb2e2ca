/*
 * Reads the parts of a point in time with Calendar in the device's default zone, and formats them
 * as zero-padded strings or parses a "yyyy-MM-dd HH:mm:ss" string back to epoch milliseconds. The
 * getX(long) readers treat 0 or a negative value as the current time, and the string methods treat
 * 0 as now. Every method that builds a string clears one static StringBuffer, appends to it and
 * returns a copy through toString(). Because that buffer is shared, two of these methods must not
 * run at the same time; getDateTimeString also calls two of them one after the other and so copies
 * the first result before the second call clears the buffer.
 */
package wyd.android.push.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimeUtil {

	
	private static final String TAG = "DateTimeUtil";
	
	/**
	 * One shared, default lenient parser; SimpleDateFormat keeps state while parsing, so
	 * getDateTime should not run on two threads at once.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static StringBuffer stringBuffer = new StringBuffer();

	
	private DateTimeUtil() {}
	
	
	/**
	 * Logs the current time twice: first from the getCurrentX calls, each of which reads the clock
	 * on its own, then from one captured millisecond value. The built strings are not zero-padded,
	 * so seven minutes prints as 7, not 07.
	 */
	public static void Test() {
		int iYear        = DateTimeUtil.getCurrentYear(); 
		int iMonth       = DateTimeUtil.getCurrentMonth(); 
		int iDay         = DateTimeUtil.getCurrentDay(); 
		int iHour        = DateTimeUtil.getCurrentHour(); 
		int iMinute      = DateTimeUtil.getCurrentMinute(); 
		int iSecond      = DateTimeUtil.getCurrentSecond(); 
		int iMillisecond = DateTimeUtil.getCurrentMillisecond(); 
		
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(iYear).append("-").append(iMonth).append("-");
		stringBuilder.append(iDay).append(" ");
		stringBuilder.append(iHour).append(":");
		stringBuilder.append(iMinute).append(":");
		stringBuilder.append(iSecond).append(".");
		stringBuilder.append(iMillisecond);
		String dateTime1 = stringBuilder.toString();
		printLog("CurDateTime1: " + dateTime1);
		printLog("getDateTime1: " + DateTimeUtil.getDateTime());
		printLog("getDateTime2: " + DateTimeUtil.getDateTime(dateTime1));
		
		long cur = System.currentTimeMillis();
		printLog("Millis: " + cur);
		printLog("getDateString: " + DateTimeUtil.getDateString(cur));
		printLog("getTimeString: " + DateTimeUtil.getTimeString(cur));
		
		iYear        = DateTimeUtil.getYear(cur); 
		iMonth       = DateTimeUtil.getMonth(cur); 
		iDay         = DateTimeUtil.getDay(cur); 
		iHour        = DateTimeUtil.getHour(cur); 
		iMinute      = DateTimeUtil.getMinute(cur); 
		iSecond      = DateTimeUtil.getSecond(cur); 
		iMillisecond = DateTimeUtil.getMillisecond(cur); 

		stringBuilder = new StringBuilder();
		stringBuilder.append(iYear).append("-").append(iMonth).append("-");
		stringBuilder.append(iDay).append(" ");
		stringBuilder.append(iHour).append(":");
		stringBuilder.append(iMinute).append(":");
		stringBuilder.append(iSecond).append(".");
		stringBuilder.append(iMillisecond);
		dateTime1 = stringBuilder.toString();
		printLog("CurDateTime2: " + dateTime1);
		printLog("CurDateString: " + DateTimeUtil.getCurrentDateString());
		printLog("CurTimeString: " + DateTimeUtil.getCurrentTimeString());
	}
	
	
	/**
	 * Gives "yyyyMMdd" with no separators. Each field is padded by putting "0" in front and
	 * keeping the last two characters, so month 7 gives "07" to "07" and month 12 gives "012" to
	 * "12".
	 */
	public static String getCurrentDateString() {
		stringBuffer.setLength(0);  // To clear the buffer
		long current = System.currentTimeMillis();
		int year = DateTimeUtil.getYear(current); 
		String month = "0" + DateTimeUtil.getMonth(current);
		month = month.substring(month.length() - 2);
		String day = "0" + DateTimeUtil.getDay(current);
		day = day.substring(day.length() - 2);
		stringBuffer.append(year).append(month).append(day);
		return stringBuffer.toString();
	}

	
	public static int getCurrentDay() {
		// Passing 0 makes getDay use the current time; each getCurrentX call reads the clock
		// separately, so fields taken from several calls can come from two different instants at a
		// rollover.
		return getDay(0);
	}
	
	
	public static int getCurrentHour() {
		return getHour(0);
	}
	
	
	public static int getCurrentMillisecond() {
		return getMillisecond(0);
	}
	
	
	public static int getCurrentMinute() {
		return getMinute(0);
	}
	
	
	public static int getCurrentMonth() {
		return getMonth(0);
	}
	
	
	public static int getCurrentSecond() {
		return getSecond(0);
	}
	
	
	/**
	 * Gives "HHmmss" in 24-hour form, padded the same way as getCurrentDateString.
	 */
	public static String getCurrentTimeString() {
		stringBuffer.setLength(0);  // To clear the buffer
		long current = System.currentTimeMillis();
		String hour = "0" + DateTimeUtil.getHour(current);
		hour = hour.substring(hour.length() - 2);
		String minute = "0" + DateTimeUtil.getMinute(current);
		minute = minute.substring(minute.length() - 2);
		String second = "0" + DateTimeUtil.getSecond(current);
		second = second.substring(second.length() - 2);
		stringBuffer.append(hour).append(minute).append(second);
		return stringBuffer.toString();
	}
	
	
	public static int getCurrentYear() {
		return getYear(0);
	}	

	
	/**
	 * Gives "yyyy-MM-dd". Only 0 is replaced by now here, but a negative value is passed through,
	 * and the getX readers then use the current time for it too.
	 */
	public static String getDateString(long milliseconds) {
		stringBuffer.setLength(0);  // To clear the buffer
		if (0 == milliseconds) {
			milliseconds = System.currentTimeMillis();
		}
		int year = DateTimeUtil.getYear(milliseconds); 
		String month = "0" + DateTimeUtil.getMonth(milliseconds);
		month = month.substring(month.length() - 2);
		String day = "0" + DateTimeUtil.getDay(milliseconds);
		day = day.substring(day.length() - 2);
		stringBuffer.append(year).append("-").append(month).append("-" + day);
		return stringBuffer.toString();
	}

	
	/**
	 * Returns 0 for null, blank or unparseable input, so a caller cannot tell those cases from the
	 * epoch itself. Parsing reads from the start of the string, in the default zone.
	 */
	public static long getDateTime(String dateTime) {
		long result = 0;
		if ((null == dateTime) || (0 == dateTime.trim().length())) {
			return result;
		}
		try {
			result = simpleDateFormat.parse(dateTime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Gives "yyyy-MM-dd HH:mm:ss.SSS". Milliseconds are padded to three digits with "00", so 5
	 * gives "005" to "005" and 123 gives "00123" to "123".
	 */
	public static String getDateTime() {
		stringBuffer.setLength(0);  // To clear the buffer
		long current = System.currentTimeMillis();
		int year = DateTimeUtil.getYear(current); 
		String month = "0" + DateTimeUtil.getMonth(current);
		month = month.substring(month.length() - 2);
		String day = "0" + DateTimeUtil.getDay(current);
		day = day.substring(day.length() - 2);
		String hour = "0" + DateTimeUtil.getHour(current);
		hour = hour.substring(hour.length() - 2);
		String minute = "0" + DateTimeUtil.getMinute(current);
		minute = minute.substring(minute.length() - 2);
		String second = "0" + DateTimeUtil.getSecond(current);
		second = second.substring(second.length() - 2);
		String millisecond = "00" + DateTimeUtil.getMillisecond(current);
		millisecond = millisecond.substring(millisecond.length() - 3);
		stringBuffer.append(year).append("-").append(month).append("-").append(day + " ");
		stringBuffer.append(hour).append(":").append(minute + ":").append(second + ".").append(millisecond);
		return stringBuffer.toString();
	}

	
	public static String getDateTimeString(long milliseconds) {
		// The two calls below clear and reuse the shared buffer, so their results are joined in a
		// local string, and the buffer is cleared after them, before this method appends.
		String dateTimeString = DateTimeUtil.getDateString(milliseconds) + " " + DateTimeUtil.getTimeString(milliseconds);
		stringBuffer.setLength(0);  // To clear the buffer
		// Cutting the last 4 characters removes ".SSS", so "… 09:05:07.042" ends as "… 09:05:07",
		// which is "yyyy-MM-dd HH:mm:ss".
		stringBuffer.append(dateTimeString.substring(0, (dateTimeString.length() - 4)));
		return stringBuffer.toString();
	}
	
	
	public static int getDay(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		// Only positive values are applied; for 0 or less the fresh Calendar keeps the current
		// time.
		if (0 < milliseconds) {	
			calendar.setTimeInMillis(milliseconds);
		}
		return calendar.get(Calendar.DAY_OF_MONTH);
	}	

	
	public static int getHour(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		if (0 < milliseconds) {	
			calendar.setTimeInMillis(milliseconds);
		}
		return calendar.get(Calendar.HOUR_OF_DAY);
	}	
	
	
	public static int getMillisecond(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		if (0 < milliseconds) {	
			calendar.setTimeInMillis(milliseconds);
		}
		return calendar.get(Calendar.MILLISECOND);
	}	

	
	public static int getMinute(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		if (0 < milliseconds) {	
			calendar.setTimeInMillis(milliseconds);
		}
		return calendar.get(Calendar.MINUTE);
	}	

	
	public static int getMonth(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		if (0 < milliseconds) {	
			calendar.setTimeInMillis(milliseconds);
		}
		// Calendar.MONTH counts from 0, so 1 is added to give January as 1 and December as 12.
		return calendar.get(Calendar.MONTH) + 1;
	}	

	
	public static int getSecond(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		if (0 < milliseconds) {	
			calendar.setTimeInMillis(milliseconds);
		}
		return calendar.get(Calendar.SECOND);
	}	

	
	/**
	 * Gives "HH:mm:ss.SSS" with two-digit time fields and a three-digit millisecond field.
	 */
	public static String getTimeString(long milliseconds) {
		stringBuffer.setLength(0);  // To clear the buffer
		if (0 == milliseconds) {
			milliseconds = System.currentTimeMillis();
		}
		String hour = "0" + DateTimeUtil.getHour(milliseconds);
		hour = hour.substring(hour.length() - 2);
		String minute = "0" + DateTimeUtil.getMinute(milliseconds);
		minute = minute.substring(minute.length() - 2);
		String second = "0" + DateTimeUtil.getSecond(milliseconds);
		second = second.substring(second.length() - 2);
		String millisecond = "00" + DateTimeUtil.getMillisecond(milliseconds);
		millisecond = millisecond.substring(millisecond.length() - 3);
		stringBuffer.append(hour).append(":").append(minute).append(":").append(second).append(".").append(millisecond);
		return stringBuffer.toString();
	}

	
	public static int getYear(long milliseconds) {
		Calendar calendar = Calendar.getInstance();
		if (0 < milliseconds) {	
			calendar.setTimeInMillis(milliseconds);
		}
		return calendar.get(Calendar.YEAR);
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

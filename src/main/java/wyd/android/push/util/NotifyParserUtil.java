/*
 * Reads an XML notification file from a path into a WydNotify tree of Notice entries, each with an
 * optional Filter and Message, by walking XmlPullParser events in parseTask. Each start tag is
 * dispatched by element name alone, whatever its depth: the root handler creates the WydNotify,
 * the Notice handler creates a Notice and appends it to the root's list, and the Filter and
 * Message handlers attach to the Notice created most recently. The tree being built lives in the
 * wydNotify and notice fields of one shared singleton. Elements must therefore arrive root first,
 * then Notice, then its children, and every parseTask call replaces what getWydNotify returns.
 */
package wyd.android.push.util;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import wyd.android.push.model.Filter;
import wyd.android.push.model.Message;
import wyd.android.push.model.Notice;
import wyd.android.push.model.WydNotify;

public class NotifyParserUtil {

	private static final String TAG = "NotifyParserUtil";
	
	/**
	 * Created eagerly, and all callers share its parse state.
	 */
	private static final NotifyParserUtil instance = new NotifyParserUtil();
	
	/**
	 * Root of the most recent parse. It is set to null just before parsing starts, so after a
	 * failed parse it holds either nothing or a partly filled tree.
	 */
	private WydNotify wydNotify = null;
	/**
	 * Notice most recently opened, which Filter and Message elements attach to. A Filter or
	 * Message before any Notice raises a NullPointerException, which parseTask catches and reports
	 * as false.
	 */
	private Notice notice = null;
	
	private NotifyParserUtil() {
	}
	
	public static NotifyParserUtil getInstance() {
		return instance;
	}
	
	/**
	 * Throws NumberFormatException for text such as "3.5" or an empty value, and parseTask turns
	 * that into a false result.
	 */
	private int getIntValue(String value) {
		return Integer.parseInt(value);
	}

	private void parseFilter(XmlPullParser parser) {
		Filter filter = new Filter();
		int count = parser.getAttributeCount();
		printLog("AttributeCount: " + count);
		for (int i = 0; i < count; ++i) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			printLog(name + " = " + value);
			if (name.equals("System")) {
				filter.setSystem(value);
			} else if (name.equals("Platform")) {
				filter.setPlatform(value);
			} else if (name.equals("DeviceId")) {
				filter.setDeviceId(value);
			} else if (name.equals("AppName")) {
				filter.setAppName(value);
			} else if (name.equals("AppVersion")) {
				filter.setAppVersion(value);
			}
		}
		notice.setFilter(filter);
	}
	
	private void parseMessage(XmlPullParser parser) {
		Message message = new Message();
		int count = parser.getAttributeCount();
		printLog("AttributeCount: " + count);
		for (int i = 0; i < count; ++i) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			printLog(name + " = " + value);
			if (name.equals("Title")) {
				message.setTitle(value);
			} else if (name.equals("Content")) {
				message.setContent(value);
			} else if (name.equals("Icon")) {
				message.setIcon(getIntValue(value));
			} else if (name.equals("Link")) {
				message.setLink(value);
			}
		}
		notice.setMessage(message);
	}
	
	private void parseNotice(XmlPullParser parser) {
		notice = new Notice();
		int count = parser.getAttributeCount();
		printLog("AttributeCount: " + count);
		for (int i = 0; i < count; ++i) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			printLog(name + " = " + value);
			if (name.equals("Name")) {
				notice.setName(value);
			} else if (name.equals("Times")) {
				notice.setTimes(getIntValue(value));
			} else if (name.equals("Interval")) {
				notice.setInterval(getIntValue(value));
			} else if (name.equals("StartTime")) {
				notice.setStartTime(getIntValue(value));
			} else if (name.equals("EndTime")) {
				notice.setEndTime(getIntValue(value));
			}
		}
		// The notice is appended before its child elements are read, and parseFilter and
		// parseMessage later fill this same object through the notice field.
		wydNotify.getNoticeList().add(notice);
	}

	private void parseRoot(XmlPullParser parser) {
		// A second root element starts a new tree and drops the notices gathered so far.
		wydNotify = new WydNotify();
		int count = parser.getAttributeCount();
		printLog("AttributeCount: " + count);
		for (int i = 0; i < count; ++i) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			printLog(name + " = " + value);
			if (name.equals("UniqueId")) {
				wydNotify.setUniqueId(value);
			} else if (name.equals("Priority")) {
				wydNotify.setPriority(getIntValue(value));
			} else if (name.equals("StartDate")) {
				wydNotify.setStartDate(getIntValue(value));
			} else if (name.equals("EndDate")) {
				wydNotify.setEndDate(getIntValue(value));
			}
		}
	}
	
	/**
	 * Drops empty strings so no blank entries reach the log.
	 */
	private final static void printLog(String log) {
		if (log.length() > 0) {
			Log.i(TAG, log);
		}
	}
	
	/**
	 * Logs the whole parsed tree for debugging, and logs a marker line for a missing root, notice,
	 * filter or message instead of failing on it.
	 */
	void checkResult() {
		if (wydNotify != null) {
			printLog("RootNode");
			printLog("UniqueId: " + wydNotify.getUniqueId());
			printLog("Priority: " + wydNotify.getPriority());
			printLog("StartDate: " + wydNotify.getStartDate());
			printLog("EndDate: " + wydNotify.getEndDate());
			List<Notice> noticeList = wydNotify.getNoticeList();
			int count = noticeList.size();
			for (int i = 0; i < count; ++i) {
				printLog("1st Node: " + i);
				Notice notice = noticeList.get(i);
				if (notice != null) {
					printLog("Name: " + notice.getName());
					printLog("Times: " + notice.getTimes());
					printLog("Interval: " + notice.getInterval());
					printLog("StartTime: " + notice.getStartTime());
					printLog("EndTime: " + notice.getEndTime());
					printLog("2nd Node: filter");
					Filter filter = notice.getFilter();
					if (filter != null) {
						printLog("System: " + filter.getSystem());
						printLog("Platform: " + filter.getPlatform());
						printLog("Interval: " + filter.getDeviceId());
						printLog("StartTime: " + filter.getAppName());
						printLog("EndTime: " + filter.getAppVersion());
					} else {
						printLog("filter is null");
					}
					printLog("2nd Node: message");
					Message message = notice.getMessage();
					if (message != null) {
						printLog("Title: " + message.getTitle());
						printLog("Content: " + message.getContent());
						printLog("Icon: " + message.getIcon());
						printLog("Link: " + message.getLink());
					} else {
						printLog("message is null");
					}
				} else {
					printLog("notice " + i + " is null");
				}
			}
		} else {
			printLog("wydNotify is null");
		}
	}
	
	public WydNotify getWydNotify() {
		return wydNotify;
	}
	
	/**
	 * Returns true only when the file exists, is non-empty and the whole document was read without
	 * an exception. Any exception, including a parse or number error, is printed and yields false.
	 */
	public boolean parseTask(String fileName) {
		boolean result = false;
		XmlPullParser parser = Xml.newPullParser();
		try {
			printLog("FilePath: " + fileName);
			File file = new File(fileName);
			// A missing file returns false without any exception or log of a failure.
			if (file.exists()) {
				FileInputStream inputStream = new FileInputStream(file);
				// available() on a file stream is used here as the file size, and a zero length
				// takes the else branch.
				int length = inputStream.available();
				printLog("FileSize: " + length);
				if (length > 0) {
					byte[] buffer = new byte[length];
					inputStream.read(buffer);
					inputStream.close();
					// Cleared only after the file was read, so a missing or empty file leaves the
					// previous result in place.
					wydNotify = null;
					notice = null;
					parser.setInput(new ByteArrayInputStream(buffer), "UTF-8");
					printLog("InputEncoding: " + parser.getInputEncoding());
					int type = parser.getEventType();
					// Example: <WydNotify Priority="2"><Notice Name="a" Times="3"><Filter
					// AppName="x"/></Notice></WydNotify> yields one notice with Times 3 whose
					// filter has AppName x and whose message is null.
					while (type != XmlPullParser.END_DOCUMENT) {
						switch (type) {
							case XmlPullParser.START_DOCUMENT:
								printLog("START_DOCUMENT: " + parser.getName());
								break;
							case XmlPullParser.START_TAG:
								printLog("START_TAG: " + parser.getName());
								if (parser.getName().equals("WydNotify")) {
									parseRoot(parser);
								} else if (parser.getName().equals("Notice")) {
									parseNotice(parser);
								} else if (parser.getName().equals("Filter")) {
									parseFilter(parser);
								} else if (parser.getName().equals("Message")) {
									parseMessage(parser);
								}
								break;
							case XmlPullParser.END_TAG:
								printLog("END_TAG: " + parser.getName());
								break;
							case XmlPullParser.END_DOCUMENT:
								printLog("END_DOCUMENT: " + parser.getName());
								break;
							default:
								break;
						}
						type = parser.next();
					}
					result = true;
				} else {
					inputStream.close();
					// Thrown so the empty-file case goes through the catch below and the method
					// returns false.
					throw new RuntimeException("Unkown file size");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

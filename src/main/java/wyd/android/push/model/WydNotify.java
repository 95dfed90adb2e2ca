/*
 * Holds one parsed notify task: its unique id, a priority, the date range in which it runs, and
 * its notices. The constructor gives it an empty, non-null notice list, and setNoticeList replaces
 * that list by reference.
 */
package wyd.android.push.model;

import java.util.ArrayList;
import java.util.List;

public class WydNotify {
	private String uniqueId = "";
	private int priority = 0;
	/**
	 * Both dates are ints that the service compares with the current date parsed as an int, with
	 * both ends inclusive.
	 */
	private int startDate = 0;
	private int endDate = 0;
	private List<Notice> noticeList = null;

	public WydNotify() {
		uniqueId = "";
		priority = 0;
		startDate = 0;
		endDate = 0;
		noticeList = new ArrayList<Notice>();
	}

	public int getEndDate() {
		return endDate;
	}

	public List<Notice> getNoticeList() {
		return noticeList;
	}

	public int getPriority() {
		return priority;
	}

	public int getStartDate() {
		return startDate;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setEndDate(int endDate) {
		this.endDate = endDate;
	}

	public void setNoticeList(List<Notice> noticeList) {
		this.noticeList = noticeList;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setStartDate(int startDate) {
		this.startDate = startDate;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
}

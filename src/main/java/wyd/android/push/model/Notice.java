/*
 * Holds one notice from the notify file: its name, a repeat count, an interval, a daily time
 * window, an OS filter and the message to show. A new Notice starts with a non-null Filter and
 * Message, but the setters can replace either with null.
 */
package wyd.android.push.model;

public class Notice {

	private String name = "";
	private int times = 0;
	private int interval = 0;
	/**
	 * The service compares these to the current time parsed as an int, with both ends inclusive.
	 * The service reads interval as minutes.
	 */
	private int startTime = 0;
	private int endTime = 0;
	private Filter filter = new Filter();
	private Message message = new Message();

	public int getEndTime() {
		return endTime;
	}

	public Filter getFilter() {
		return filter;
	}

	public int getInterval() {
		return interval;
	}

	public Message getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getTimes() {
		return times;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}

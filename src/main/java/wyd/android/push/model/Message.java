/*
 * Carries what one notice shows once posted: title, content, an int icon and a link. The text
 * fields start as empty strings and the icon as 0, so an unset field never reads as null.
 */
package wyd.android.push.model;

/**
 * The Message of one Notice: what the notification shows.
 */
public class Message {

	private String title = "";
	private String content = "";
	private int icon = 0;
	private String link = "";

	public String getContent() {
		return content;
	}

	public int getIcon() {
		return icon;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

/*
 * Holds the five targeting fields of one notice.
 */
package wyd.android.push.model;

/**
 * The Filter of one Notice: which system, platform, device and app the notice is meant for.
 */
public class Filter {

	/**
	 * Each field starts as an empty string, so a field never set reads as "" rather than null. A
	 * setter still stores a null passed to it.
	 */
	private String system = "";
	private String platform = "";
	private String deviceId = "";
	private String appName = "";
	private String appVersion = "";

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPlatform() {
		return platform;
	}

	public String getSystem() {
		return system;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSystem(String system) {
		this.system = system;
	}
}

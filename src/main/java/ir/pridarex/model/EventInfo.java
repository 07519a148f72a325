/*
 * Mutable holder for one download row; each accessor touches the field listed for it, not the one
 * its own name suggests, so always check the field before using a getter. Most fields have two
 * setters that write the same slot, so a later call through either name overwrites the earlier
 * one. status is read through two getters, getPageCount and getTotal, which always return the same
 * value. No method validates or converts anything: unset strings stay null and numbers stay 0.
 */
package ir.pridarex.model;

/**
 * One download, one row of download_manager. Fields carry its columns: createdAt=id,
 * startAt=user_id, endAt=app_id, typeCode=package_name, headline=app_url, tagline=app_icon,
 * iconUrl=title, dueAt=size, retryCount=app_version, token=temp_destination_path,
 * screenName=destination_path, priority=notification_id, pageCount=status, locale=date,
 * version=counter. The update list fills the same fields through a second set of setters
 * (setMode, setUserId, setOrderId, setPackageName, setAppUrl, setAppIcon, setLabel, setSize,
 * setAppVersion, setTempFilePath, setDownloadFilePath, setStatus, setDateAdded).
 */
public class EventInfo {

	/**
	 * Row id of the download; it is read and written only through getCreatedAt and setCreatedAt.
	 */
	private long id;
	private long userId;
	private long appId;
	private String packageName;
	private String appUrl;
	private String appIcon;
	private String title;
	private long size;
	private int appVersion;
	/**
	 * Both setToken and setTempFilePath write this path, and only getToken reads it back.
	 */
	private String tempDestinationPath;
	private String destinationPath;
	private int notificationId;
	private int status;
	/**
	 * Stored as a String, so no date parsing or formatting happens here.
	 */
	private String date;
	/**
	 * Reachable only through getVersion and setVersion; unlike most fields, no second setter
	 * writes it.
	 */
	private int counter;

	public long getCreatedAt() {
		return id;
	}

	public void setCreatedAt(long createdAt) {
		this.id = createdAt;
	}

	public long getStartAt() {
		return userId;
	}

	public void setStartAt(long startAt) {
		this.userId = startAt;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getEndAt() {
		return appId;
	}

	public void setEndAt(long endAt) {
		this.appId = endAt;
	}

	/**
	 * Takes a boxed Long and unboxes it into the primitive appId, so passing null throws a
	 * NullPointerException, whereas setEndAt takes a primitive and cannot.
	 */
	public void setOrderId(Long orderId) {
		this.appId = orderId;
	}

	public String getTypeCode() {
		return packageName;
	}

	public void setTypeCode(String typeCode) {
		this.packageName = typeCode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getHeadline() {
		return appUrl;
	}

	public void setHeadline(String headline) {
		this.appUrl = headline;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getTagline() {
		return appIcon;
	}

	public void setTagline(String tagline) {
		this.appIcon = tagline;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getIconUrl() {
		return title;
	}

	public void setIconUrl(String iconUrl) {
		this.title = iconUrl;
	}

	public void setLabel(String label) {
		this.title = label;
	}

	public long getDueAt() {
		return size;
	}

	public void setDueAt(long dueAt) {
		this.size = dueAt;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getRetryCount() {
		return appVersion;
	}

	public void setRetryCount(int retryCount) {
		this.appVersion = retryCount;
	}

	public void setAppVersion(int appVersion) {
		this.appVersion = appVersion;
	}

	public String getToken() {
		return tempDestinationPath;
	}

	public void setToken(String token) {
		this.tempDestinationPath = token;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempDestinationPath = tempFilePath;
	}

	public String getScreenName() {
		return destinationPath;
	}

	public void setScreenName(String screenName) {
		this.destinationPath = screenName;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.destinationPath = downloadFilePath;
	}

	public int getPriority() {
		return notificationId;
	}

	public void setPriority(int priority) {
		this.notificationId = priority;
	}

	/**
	 * Writes notificationId, the same slot that setPriority writes; whichever of the two runs last
	 * decides the value.
	 */
	public void setMode(int mode) {
		this.notificationId = mode;
	}

	public int getPageCount() {
		return status;
	}

	/**
	 * Returns status, so its result is always identical to getPageCount.
	 */
	public int getTotal() {
		return status;
	}

	public void setPageCount(int pageCount) {
		this.status = pageCount;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLocale() {
		return date;
	}

	public void setLocale(String locale) {
		this.date = locale;
	}

	public void setDateAdded(String dateAdded) {
		this.date = dateAdded;
	}

	public int getVersion() {
		return counter;
	}

	public void setVersion(int version) {
		this.counter = version;
	}

}

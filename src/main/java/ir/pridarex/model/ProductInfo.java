/*
 * Mutable holder for one app's details: it is filled through its setters and then read through
 * getters, several of which read a field under another name. comments has a getter but no setter
 * and starts as an empty list, so callers add to the list that getComments returns.
 * developerOtherApps, relatedApps, advertisements and images stay null until they are set. Setters
 * store arrays and lists by reference, so the holder and the caller share them rather than each
 * keeping a copy.
 */
package ir.pridarex.model;

import java.util.ArrayList;

/**
 * The details of one app. AppDetailTask fills the fields under their JSON keys; the app page and
 * the download helper read some of them through other names: name/packageName=package_name,
 * categoryTitle/category=category_name, thumbUrl/title/imageUrl=title,
 * quantity=version_code, advertisements=advertisement, screenshots=images,
 * oneStarCount..fiveStarCount=countOf1StarComments..countOf5StarComments,
 * ratingScore/loginRequired=payType, featured=isFavorite, available=isdownload. comments is the
 * list of loaded comments.
 */
public class ProductInfo {

	/**
	 * Primitive, so an unset id reads 0.
	 */
	private long id;
	/**
	 * setPackageName is the only writer, and both getName and getPackageName see every change.
	 */
	private String packageName;
	private long categoryId;
	private String categoryName;
	private long developerId;
	private String developerName;
	private String categoryIcon;
	/**
	 * setTitle is the only writer, so one call changes what all three title getters return.
	 */
	private String title;
	private String icon;
	/**
	 * A long, so sizes above the int limit of 2147483647 bytes (about 2 GB) still fit.
	 */
	private long size;
	private String versionName;
	/**
	 * Set by setVersionCode but read only as getQuantity; there is no getVersionCode in this
	 * class.
	 */
	private int versionCode;
	private String dateOfUpdate;
	/**
	 * Stored as a String here, unlike the int minSdk in OrderSummary, so comparing it with an API
	 * level needs parsing first.
	 */
	private String minSdk;
	/**
	 * Array of OptionGroup entries; it is null until setAdvertisements runs, so iterating it needs
	 * a null check.
	 */
	private OptionGroup[] advertisements;
	private int price;
	private int downloadCount;
	private int activeInstallCount;
	/**
	 * A float, so a fractional rating such as 4.5 keeps its fraction.
	 */
	private float rate;
	private int commentCount;
	private String apkUrl;
	private String fileName;
	private String video;
	/**
	 * Read as getScreenshots; the stored array reference itself is returned, so changes to its
	 * elements show here.
	 */
	private String[] images;
	private String description;
	private String recentChanges;
	/**
	 * A single String rather than a list; how entries are separated is left to whoever reads it.
	 */
	private String permissions;
	private String callDeveloper;
	/**
	 * The five star counters are independent ints and no total is kept, so a count such as
	 * 2+0+1+3+4=10 must be summed by the caller.
	 */
	private int oneStarCount;
	private int twoStarCount;
	private int threeStarCount;
	private int fourStarCount;
	private int fiveStarCount;
	/**
	 * setPayType is its only writer, and both of its getters see each change.
	 */
	private int payType;
	/**
	 * Written by setFavorite or setFeatured and read only by getFeatured; the last setter call
	 * wins.
	 */
	private boolean favorite;
	/**
	 * Written by setDownloaded or setAvailable and read by getAvailable; it reads false until set.
	 */
	private boolean downloaded;
	/**
	 * null until setDeveloperOtherApps runs; the given list is kept by reference. relatedApps
	 * behaves the same way.
	 */
	private ArrayList<OrderSummary> developerOtherApps;
	private ArrayList<OrderSummary> relatedApps;
	/**
	 * Created empty when the object is built and never replaced, since there is no setter; it is
	 * filled by adding to the list that getComments returns.
	 */
	private ArrayList<ArticleSummary> comments = new ArrayList<ArticleSummary>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryTitle() {
		return categoryName;
	}

	public String getCategory() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public long getDeveloperId() {
		return developerId;
	}

	public void setDeveloperId(long developerId) {
		this.developerId = developerId;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public void setDeveloperName(String developerName) {
		this.developerName = developerName;
	}

	public String getCategoryIcon() {
		return categoryIcon;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.categoryIcon = categoryIcon;
	}

	public String getThumbUrl() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getQuantity() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setDateOfUpdate(String dateOfUpdate) {
		this.dateOfUpdate = dateOfUpdate;
	}

	public String getMinSdk() {
		return minSdk;
	}

	public void setMinSdk(String minSdk) {
		this.minSdk = minSdk;
	}

	public OptionGroup[] getAdvertisements() {
		return advertisements;
	}

	public void setAdvertisements(OptionGroup[] advertisements) {
		this.advertisements = advertisements;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}

	public void setActiveInstallCount(int activeInstallCount) {
		this.activeInstallCount = activeInstallCount;
	}

	public float getRate() {
		return rate;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String[] getScreenshots() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRecentChanges() {
		return recentChanges;
	}

	public void setRecentChanges(String recentChanges) {
		this.recentChanges = recentChanges;
	}

	public String getPermissions() {
		return permissions;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	public String getCallDeveloper() {
		return callDeveloper;
	}

	public void setCallDeveloper(String callDeveloper) {
		this.callDeveloper = callDeveloper;
	}

	public int getOneStarCount() {
		return oneStarCount;
	}

	public void setOneStarCount(int oneStarCount) {
		this.oneStarCount = oneStarCount;
	}

	public int getTwoStarCount() {
		return twoStarCount;
	}

	public void setTwoStarCount(int twoStarCount) {
		this.twoStarCount = twoStarCount;
	}

	public int getThreeStarCount() {
		return threeStarCount;
	}

	public void setThreeStarCount(int threeStarCount) {
		this.threeStarCount = threeStarCount;
	}

	public int getFourStarCount() {
		return fourStarCount;
	}

	public void setFourStarCount(int fourStarCount) {
		this.fourStarCount = fourStarCount;
	}

	public int getFiveStarCount() {
		return fiveStarCount;
	}

	public void setFiveStarCount(int fiveStarCount) {
		this.fiveStarCount = fiveStarCount;
	}

	public int getRatingScore() {
		return payType;
	}

	public int getLoginRequired() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public boolean getFeatured() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setFeatured(boolean featured) {
		this.favorite = featured;
	}

	public boolean getAvailable() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setAvailable(boolean available) {
		this.downloaded = available;
	}

	public ArrayList<OrderSummary> getDeveloperOtherApps() {
		return developerOtherApps;
	}

	public void setDeveloperOtherApps(ArrayList<OrderSummary> developerOtherApps) {
		this.developerOtherApps = developerOtherApps;
	}

	public ArrayList<OrderSummary> getRelatedApps() {
		return relatedApps;
	}

	public void setRelatedApps(ArrayList<OrderSummary> relatedApps) {
		this.relatedApps = relatedApps;
	}

	public ArrayList<ArticleSummary> getComments() {
		return comments;
	}

}

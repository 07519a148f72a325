/*
 * Mutable holder for one app in a list. Most fields are plain get/set pairs, but id, name, rate
 * and commentCount each have two setter names, so the last write through either name wins. id is a
 * boxed Long, so getOrderId returns null until it is set, whereas the primitive fields read 0.
 */
package ir.pridarex.model;

/**
 * One app in an app list. Fields carry the JSON keys; the lists fill them through either of two
 * setter names: orderId/id=id, label/name=name, rating/rate=rate,
 * total/commentCount=comment_count (the download status in download and update lists).
 * The update list also fills packageName, apkUrl (apkURL), size, versionCode, minSdk, fileName
 * and payType; status is the download percent.
 */
public class OrderSummary {

	/**
	 * Boxed so that an unset id is null; unboxing the result of getOrderId before either setter
	 * has run throws a NullPointerException.
	 */
	private Long id;
	private String icon;
	private String name;
	private float rate;
	private int price;
	/**
	 * Written by setTotal or setCommentCount, but read only through getTotal.
	 */
	private int commentCount;
	private String packageName;
	private String apkUrl;
	/**
	 * Reached only through getStatus and setStatus, whose names differ from the field's.
	 */
	private int percent;
	/**
	 * A long, so sizes beyond the int range of 2147483647 still fit.
	 */
	private long size;
	private int versionCode;
	private int minSdk;
	private String fileName;
	private int payType;

	public Long getOrderId() {
		return id;
	}

	/**
	 * Accepts null, which leaves id unset again.
	 */
	public void setOrderId(Long orderId) {
		this.id = orderId;
	}

	/**
	 * Takes a primitive long that is autoboxed into id, so unlike setOrderId it can never store
	 * null.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return name;
	}

	public void setLabel(String label) {
		this.name = label;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getRating() {
		return rate;
	}

	public void setRating(float rating) {
		this.rate = rating;
	}

	public void setRate(float rate) {
		this.rate = rate;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getTotal() {
		return commentCount;
	}

	public void setTotal(int total) {
		this.commentCount = total;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public int getStatus() {
		return percent;
	}

	public void setStatus(int status) {
		this.percent = status;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getMinSdk() {
		return minSdk;
	}

	public void setMinSdk(int minSdk) {
		this.minSdk = minSdk;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getPayType() {
		return payType;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

}

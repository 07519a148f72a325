package ir.pridarex.model;

/**
 * One app in an app list. Fields carry the JSON keys; the lists fill them through either of two
 * setter names: orderId/id=id, code/icon=icon, label/name=name, rating/rate=rate, rank/price=price,
 * total/commentCount=comment_count (the download status in download and update lists).
 * The update list also fills address=packageName, phone=apkURL, timestamp=size,
 * count=versionCode, level=minSdk, email=fileName and points=payType; status is the download
 * percent, which setPhone(int) also sets.
 */
public class OrderSummary {

	private Long id;
	private String icon;
	private String name;
	private float rate;
	private int price;
	private int commentCount;
	private String packageName;
	private String apkUrl;
	private int percent;
	private long size;
	private int versionCode;
	private int minSdk;
	private String fileName;
	private int payType;

	public Long getOrderId() {
		return id;
	}

	public void setOrderId(Long orderId) {
		this.id = orderId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return icon;
	}

	public void setCode(String code) {
		this.icon = code;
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

	public int getRank() {
		return price;
	}

	public void setRank(int rank) {
		this.price = rank;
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

	public String getAddress() {
		return packageName;
	}

	public void setAddress(String address) {
		this.packageName = address;
	}

	public String getPhone() {
		return apkUrl;
	}

	public void setPhone(String phone) {
		this.apkUrl = phone;
	}

	public void setPhone(int percent) {
		this.percent = percent;
	}

	public int getStatus() {
		return percent;
	}

	public void setStatus(int status) {
		this.percent = status;
	}

	public long getTimestamp() {
		return size;
	}

	public void setTimestamp(long timestamp) {
		this.size = timestamp;
	}

	public int getCount() {
		return versionCode;
	}

	public void setCount(int count) {
		this.versionCode = count;
	}

	public int getLevel() {
		return minSdk;
	}

	public void setLevel(int level) {
		this.minSdk = level;
	}

	public String getEmail() {
		return fileName;
	}

	public void setEmail(String email) {
		this.fileName = email;
	}

	public int getPoints() {
		return payType;
	}

	public void setPoints(int points) {
		this.payType = points;
	}

}

/*
 * Mutable holder for one notification; each field has a plain setter and, except timestamp, a
 * getter that returns the stored value unchanged. Because fields follow the listed JSON keys,
 * getSize returns the app id and getUrl returns the app title.
 */
package ir.pridarex.model;

/**
 * One admin notification. Fields carry the JSON keys: size=app_id, url=app_title,
 * timestamp=deadline, count=id, color=keyword, image=message, label=page_title,
 * subtitle=short_text, title=title, priority=type, description=url.
 */
public class ShopItem {

	private long size;
	private String url;
	/**
	 * Written only by setTimestamp; this class offers no getter to read it back.
	 */
	private long timestamp;
	/**
	 * An int, while size, which holds the app id, is a long.
	 */
	private int count;
	private String color;
	private String image;
	private String label;
	private String subtitle;
	private String title;
	/**
	 * Holds the type code as an int; nothing here limits its range.
	 */
	private int priority;
	private String description;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}

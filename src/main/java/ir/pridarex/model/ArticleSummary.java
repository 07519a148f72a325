/*
 * Plain data holder for one comment: each setter stores its value and each getter returns it
 * unchanged, with no checks, so unset strings stay null and an unset ratio stays 0.
 */
package ir.pridarex.model;

/**
 * One user comment on an app: the writer's name as title, the date as subtitle, the rate as ratio
 * and the text as summary.
 */
public class ArticleSummary {

	private long serial;
	private String title;
	private String subtitle;
	/**
	 * Kept as a float so that a fractional rate such as 3.5 keeps its fraction; an int would
	 * truncate it to 3.
	 */
	private float ratio;
	private String summary;

	public void setSerial(long serial) {
		this.serial = serial;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}

/*
 * Plain holder of two strings, each read and written directly with no checks; both read null until
 * their setters run.
 */
package ir.pridarex.model;

/**
 * One home tab: its title and its keyword (subtitle).
 */
public class TitledPair {

	private String title;
	private String subtitle;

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

}

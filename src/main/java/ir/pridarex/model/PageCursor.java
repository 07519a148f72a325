/*
 * Plain holder of five values, each with one get/set pair and no checks or conversion; unset
 * strings read null and numbers read 0.
 */
package ir.pridarex.model;

/**
 * The store's own update: version code, force flag, download link, file size and the local file
 * path.
 */
public class PageCursor {

	private int version;
	/**
	 * An int rather than a boolean, so whatever value is set is returned as is; nothing here
	 * restricts it to 0 or 1.
	 */
	private int force;
	private String link;
	private long size;
	private String filePath;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}

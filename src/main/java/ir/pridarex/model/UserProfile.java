/*
 * Plain holder of one category's four fields with direct get/set pairs. id is a long and level an
 * int, both 0 until set, and no check limits the range of level.
 */
package ir.pridarex.model;

/**
 * One category: id, icon URL, name and level.
 */
public class UserProfile {

	private long id;
	private String icon;
	private String name;
	private int level;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}

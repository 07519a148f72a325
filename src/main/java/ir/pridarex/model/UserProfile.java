package ir.pridarex.model;

/**
 * One category: id (userId), icon URL (avatar), name (userName) and level.
 */
public class UserProfile {

	private long userId;
	private String avatar;
	private String userName;
	private int level;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}

package ir.pridarex.model;

/**
 * One credit charge plan: its id (count) and its price (lastSeen).
 */
public class ViewStat {

	private int count;
	private long lastSeen;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

}

/*
 * Plain holder; price is a long, so large amounts fit, and both fields read 0 until set.
 */
package ir.pridarex.model;

/**
 * One credit charge plan: its id and its price.
 */
public class ViewStat {

	private int id;
	private long price;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getPrice() {
		return price;
	}

	public void setPrice(long price) {
		this.price = price;
	}

}

/*
 * Mutable holder of four int sizes; every getter returns exactly what its setter stored, and a
 * size that was never set reads as 0.
 */
package ir.pridarex.model;

/**
 * Screen-size dependent sizes: the header height, the bottom padding of the home column, the
 * no-network panel height and the gap size.
 */
public class ColorValue {

	/**
	 * Plain int with no unit attached; nothing here converts between pixel kinds, so the value is
	 * in whatever unit the setter's caller used.
	 */
	private int headerHeight;
	private int bottomPadding;
	private int noNetworkHeight;
	private int gap;

	public int getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public int getBottomPadding() {
		return bottomPadding;
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}

	public int getNoNetworkHeight() {
		return noNetworkHeight;
	}

	public void setNoNetworkHeight(int noNetworkHeight) {
		this.noNetworkHeight = noNetworkHeight;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

}

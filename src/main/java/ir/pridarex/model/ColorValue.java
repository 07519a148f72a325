package ir.pridarex.model;

/**
 * Screen-size dependent sizes: red is the header height, green the bottom padding of the home
 * column, blue the no-network panel height and alpha the gap size.
 */
public class ColorValue {

	private int red;
	private int green;
	private int blue;
	private int alpha;

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

}

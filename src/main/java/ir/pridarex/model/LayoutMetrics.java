/*
 * Holder of ten int resource ids; each is written by one setter and read through its own getter,
 * and eight fields also have a second getter name. Both getters of a field always return the same
 * value, so callers may use either. Values are stored as given, and an id that was never set reads
 * as 0.
 */
package ir.pridarex.model;

/**
 * Resource ids of one list row layout, chosen by screen size: width is the layout, height the
 * container, and the padding and margin fields the views inside it. The download list reads the
 * same fields through the get...Id names: layout=width, container=height, title=paddingLeft,
 * actionButton=marginTop, icon=paddingRight, detail=marginLeft, progressBar=marginRight,
 * percent=marginBottom.
 */
public class LayoutMetrics {

	private int width;
	private int height;
	private int paddingLeft;
	/**
	 * Unlike most fields, it has no get...Id alias and is reachable only through getPaddingTop and
	 * setPaddingTop.
	 */
	private int paddingTop;
	private int paddingRight;
	/**
	 * Like paddingTop, it has no get...Id alias; only getPaddingBottom and setPaddingBottom touch
	 * it.
	 */
	private int paddingBottom;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;

	public int getWidth() {
		return width;
	}

	public int getLayoutId() {
		return width;
	}

	/**
	 * Sets the value returned by both getWidth and getLayoutId; there is no separate setLayoutId,
	 * so this is the only way to change either result.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public int getContainerId() {
		return height;
	}

	/**
	 * Changes both getHeight and getContainerId, since both read height.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getTitleId() {
		return paddingLeft;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public int getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getIconId() {
		return paddingRight;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getDetailId() {
		return marginLeft;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public int getMarginTop() {
		return marginTop;
	}

	public int getActionButtonId() {
		return marginTop;
	}

	/**
	 * Also changes the result of getActionButtonId, since both read marginTop.
	 */
	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public int getMarginRight() {
		return marginRight;
	}

	public int getProgressBarId() {
		return marginRight;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public int getMarginBottom() {
		return marginBottom;
	}

	public int getPercentId() {
		return marginBottom;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

}

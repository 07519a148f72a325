package ir.pridarex.model;

/**
 * The store's own update: version code (pageIndex), force flag (pageSize), download link
 * (cursor), file size (offset) and the local file path (nextToken).
 */
public class PageCursor {

	private int pageIndex;
	private int pageSize;
	private String cursor;
	private long offset;
	private String nextToken;

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getCursor() {
		return cursor;
	}

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public String getNextToken() {
		return nextToken;
	}

	public void setNextToken(String nextToken) {
		this.nextToken = nextToken;
	}

}

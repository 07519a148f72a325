package ir.pridarex.model;

/**
 * One account transaction: date (checksum), subject (mimeType), amount (filePath) and type code
 * (sizeBytes: 1 charge, 2 buy, 3 gift, 5 other).
 */
public class FileInfo {

	private String checksum;
	private String mimeType;
	private String filePath;
	private int sizeBytes;

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getSizeBytes() {
		return sizeBytes;
	}

	public void setSizeBytes(int sizeBytes) {
		this.sizeBytes = sizeBytes;
	}

}

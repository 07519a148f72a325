package ir.pridarex.model;

/**
 * The settings row of the setting table. Fields carry its columns: timestamp=id,
 * enabled=update_gprs (also read as getUpdateEnabled), visible=update_notificatin,
 * locked=download_gprs, pinned=save_file_after_download (also read as isDeleteAuto),
 * archived=auto_setup_after_download (also written as setVerified),
 * deleted=autoCreateShortcutAfterDownload, title=messageOfRecommend.
 */
public class ItemState {

	private long id;
	private boolean updateGprs;
	private boolean updateNotification;
	private boolean downloadGprs;
	private boolean saveFileAfterDownload;
	private boolean autoSetupAfterDownload;
	private boolean autoCreateShortcutAfterDownload;
	private String messageOfRecommend;

	public long getTimestamp() {
		return id;
	}

	public void setTimestamp(long timestamp) {
		this.id = timestamp;
	}

	public boolean getEnabled() {
		return updateGprs;
	}

	public boolean getUpdateEnabled() {
		return updateGprs;
	}

	public void setEnabled(boolean enabled) {
		this.updateGprs = enabled;
	}

	public boolean getVisible() {
		return updateNotification;
	}

	public void setVisible(boolean visible) {
		this.updateNotification = visible;
	}

	public boolean getLocked() {
		return downloadGprs;
	}

	public void setLocked(boolean locked) {
		this.downloadGprs = locked;
	}

	public boolean getPinned() {
		return saveFileAfterDownload;
	}

	public boolean isDeleteAuto() {
		return saveFileAfterDownload;
	}

	public void setPinned(boolean pinned) {
		this.saveFileAfterDownload = pinned;
	}

	public boolean getArchived() {
		return autoSetupAfterDownload;
	}

	public void setArchived(boolean archived) {
		this.autoSetupAfterDownload = archived;
	}

	public void setVerified(boolean verified) {
		this.autoSetupAfterDownload = verified;
	}

	public boolean getDeleted() {
		return autoCreateShortcutAfterDownload;
	}

	public void setDeleted(boolean deleted) {
		this.autoCreateShortcutAfterDownload = deleted;
	}

	public String getTitle() {
		return messageOfRecommend;
	}

	public void setTitle(String title) {
		this.messageOfRecommend = title;
	}

}

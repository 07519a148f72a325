/*
 * Mutable holder for the settings row; every accessor reads or writes one field directly with no
 * validation. All flags default to false and the recommend message to null until they are set.
 * Because three fields have a second accessor name, both names see the same value: a change made
 * through setUpdateGprs shows in both getUpdateGprs and isUpdateGprs.
 */
package ir.pridarex.model;

/**
 * The settings row of the setting table, one field per column (id is the row id). updateGprs is
 * also read as isUpdateGprs, saveFileAfterDownload also as isSaveFileAfterDownload, and
 * autoSetupAfterDownload is also written as setAutoSetup.
 */
public class ItemState {

	/**
	 * Row id; it reads 0 until setId is called.
	 */
	private long id;
	private boolean updateGprs;
	private boolean updateNotification;
	private boolean downloadGprs;
	private boolean saveFileAfterDownload;
	private boolean autoSetupAfterDownload;
	private boolean autoCreateShortcutAfterDownload;
	/**
	 * Reached only through getRecommendMessage and setRecommendMessage, whose names differ from
	 * the field's.
	 */
	private String messageOfRecommend;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean getUpdateGprs() {
		return updateGprs;
	}

	public boolean isUpdateGprs() {
		return updateGprs;
	}

	public void setUpdateGprs(boolean updateGprs) {
		this.updateGprs = updateGprs;
	}

	public boolean getUpdateNotification() {
		return updateNotification;
	}

	public void setUpdateNotification(boolean updateNotification) {
		this.updateNotification = updateNotification;
	}

	public boolean getDownloadGprs() {
		return downloadGprs;
	}

	public void setDownloadGprs(boolean downloadGprs) {
		this.downloadGprs = downloadGprs;
	}

	public boolean getSaveFileAfterDownload() {
		return saveFileAfterDownload;
	}

	public boolean isSaveFileAfterDownload() {
		return saveFileAfterDownload;
	}

	public void setSaveFileAfterDownload(boolean saveFileAfterDownload) {
		this.saveFileAfterDownload = saveFileAfterDownload;
	}

	public boolean getAutoSetupAfterDownload() {
		return autoSetupAfterDownload;
	}

	public void setAutoSetupAfterDownload(boolean autoSetupAfterDownload) {
		this.autoSetupAfterDownload = autoSetupAfterDownload;
	}

	/**
	 * Whichever of this method and setAutoSetupAfterDownload runs last decides the stored flag.
	 */
	public void setAutoSetup(boolean autoSetup) {
		this.autoSetupAfterDownload = autoSetup;
	}

	public boolean getAutoCreateShortcutAfterDownload() {
		return autoCreateShortcutAfterDownload;
	}

	public void setAutoCreateShortcutAfterDownload(boolean autoCreateShortcutAfterDownload) {
		this.autoCreateShortcutAfterDownload = autoCreateShortcutAfterDownload;
	}

	public String getRecommendMessage() {
		return messageOfRecommend;
	}

	public void setRecommendMessage(String recommendMessage) {
		this.messageOfRecommend = recommendMessage;
	}

}

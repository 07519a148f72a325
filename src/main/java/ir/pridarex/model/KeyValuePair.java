/*
 * Holder of two strings, each written through two setter names; the last setter called wins, and
 * the getters return the stored value unchanged, or null if it was never set.
 */
package ir.pridarex.model;

/**
 * Bank payment data: the payment page address (JSON action) and its reference id (JSON RefId).
 * getKey/setKey/setAction share the action, getValue/setValue/setRefId the reference id.
 */
public class KeyValuePair {

	private String action;
	private String refId;

	public String getKey() {
		return action;
	}

	public void setKey(String key) {
		this.action = key;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getValue() {
		return refId;
	}

	public void setValue(String value) {
		this.refId = value;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

}

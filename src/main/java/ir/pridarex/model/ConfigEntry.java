/*
 * Drawer row holder: the constructor fixes name and iconId, which have no setters, while enabled
 * and value can change later; enabled starts false and value starts null until they are set.
 */
package ir.pridarex.model;

/**
 * One navigation drawer row: its title, its icon resource id and an optional counter text
 * (value) that is shown only while enabled.
 */
public class ConfigEntry {

	private String name;
	private int iconId;
	private boolean enabled;
	private String value;

	public ConfigEntry(String name, int iconId) {
		this.name = name;
		this.iconId = iconId;
	}

	public String getName() {
		return name;
	}

	public int getIconId() {
		return iconId;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

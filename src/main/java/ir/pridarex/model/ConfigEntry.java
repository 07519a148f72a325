package ir.pridarex.model;

/**
 * One navigation drawer row: its title, its icon resource id (count) and an optional counter text
 * (value) that is shown only while enabled.
 */
public class ConfigEntry {

	private String name;
	private int count;
	private boolean enabled;
	private String value;

	public ConfigEntry(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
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

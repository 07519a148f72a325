/*
 * Mutable holder of one account row: six fields with plain get/set pairs and no checks. The
 * strings stay null until set, and id, being a primitive long, reads 0 for an account that has not
 * yet been given one.
 */
package ir.pridarex.model;

/**
 * The user account, one row of user_account: id, name, email=user_name, mobile=tel, password,
 * label=token.
 */
public class RegionRecord {

	private long id;
	private String name;
	private String email;
	private String mobile;
	private String password;
	/**
	 * Read and written only through getLabel and setLabel; nothing in this class derives it from
	 * the other fields.
	 */
	private String label;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}

package ir.pridarex.model;

/**
 * The user account, one row of user_account: serialNo=id, zone=name, alias=user_name (e-mail),
 * mobile=tel, password, label=token.
 */
public class RegionRecord {

	private long serialNo;
	private String zone;
	private String alias;
	private String mobile;
	private String password;
	private String label;

	public long getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(long serialNo) {
		this.serialNo = serialNo;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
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

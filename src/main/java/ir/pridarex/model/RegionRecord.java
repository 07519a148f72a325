package ir.pridarex.model;

/**
 * The user account, one row of user_account: serialNo=id, zone=name, alias=user_name (e-mail),
 * code=tel, region=password, label=token.
 */
public class RegionRecord {

	private long serialNo;
	private String zone;
	private String alias;
	private String code;
	private String region;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}

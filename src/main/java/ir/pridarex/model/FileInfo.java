/*
 * Plain holder for one transaction; every accessor passes its value through unchanged, and nothing
 * checks type against the listed codes, so any int is kept.
 */
package ir.pridarex.model;

/**
 * One account transaction: date, subject, amount and type code (1 charge, 2 buy, 3 gift,
 * 5 other).
 */
public class FileInfo {

	private String date;
	private String subject;
	/**
	 * Kept as a String rather than a number, so summing amounts needs parsing first.
	 */
	private String amount;
	private int type;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}

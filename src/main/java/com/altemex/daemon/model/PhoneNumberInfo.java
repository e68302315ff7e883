/*
 * Holds one phone number of a contact, with its contact id, label, cleaned form, type and primary
 * flags. The setters store values as given, without checks.
 */
package com.altemex.daemon.model;

/**
 * One phone number of a contact.
 */
public class PhoneNumberInfo {
	private long contactId;
	private String label;
	private String number;
	/**
	 * Kept separately from number, and setting one leaves the other as it was.
	 */
	private String cleanNumber;
	private int type;
	private int primaryValue;
	private int superPrimaryValue;

	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setCleanNumber(String cleanNumber) {
		this.cleanNumber = cleanNumber;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setPrimaryValue(int primaryValue) {
		this.primaryValue = primaryValue;
	}
	public void setSuperPrimaryValue(int superPrimaryValue) {
		this.superPrimaryValue = superPrimaryValue;
	}
}

/*
 * Plain bean for one contact row, linked to its customer by customerId, a Long like Customer's own
 * key. Hosting registers it under table example_contact with contactId as the key field, and its
 * define joins in the customer's grade.
 */
package com.web.example.entity;

import java.io.Serializable;

/** Child object of Customer, saved through the customer's dataViewStates. */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;
	private String contactId;
	private Long customerId;
	private String contactName;
	private String phone;

	public String getContactId() {
		return contactId;
	}
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	public Long getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}

/*
 * Plain bean for one customer row, registered by Hosting under table example_customer with key
 * customerId.
 */
package com.web.example.entity;

import java.io.Serializable;

/** Flat object: grade is an enum, regionId a foreign key to Region. */
public class Customer implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long customerId;
	private String customerName;
	/**
	 * Takes the keys of the customerGrade data source set up in Hosting: 1 for Normal, 2 for VIP.
	 */
	private Integer grade;
	/**
	 * An Integer, like Region.regionId, which it holds for the customer's region.
	 */
	private Integer regionId;
	private String remark;

	public Long getCustomerId() {
		return customerId;
	}
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public Integer getGrade() {
		return grade;
	}
	public void setGrade(Integer grade) {
		this.grade = grade;
	}
	public Integer getRegionId() {
		return regionId;
	}
	public void setRegionId(Integer regionId) {
		this.regionId = regionId;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}

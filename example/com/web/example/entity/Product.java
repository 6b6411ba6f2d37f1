/*
 * Plain bean for one product row, registered by Hosting under table example_product with key
 * productId and served by ProductController.
 */
package com.web.example.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/** Served by its own typed controller, ProductController. */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long productId;
	private String productName;
	/**
	 * BigDecimal keeps decimal prices exact, unlike double.
	 */
	private BigDecimal price;

	public Long getProductId() {
		return productId;
	}
	public void setProductId(Long productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public BigDecimal getPrice() {
		return price;
	}
	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}

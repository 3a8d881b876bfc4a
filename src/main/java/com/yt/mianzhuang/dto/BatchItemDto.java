/*
 * Mutable bean for one requested item: a product id, a requested price with a separate price type
 * string, a source and a warehouse name. Each field has a plain getter and setter that do no
 * checks.
 */
package com.yt.mianzhuang.dto;

public class BatchItemDto {

	private String productId;
	/**
	 * Held as a double, so decimal prices carry binary floating-point rounding.
	 */
	private double requestPrice;
	private String requestPriceType;
	private String source;
	private String warehouseName;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public double getRequestPrice() {
		return requestPrice;
	}

	public void setRequestPrice(double requestPrice) {
		this.requestPrice = requestPrice;
	}

	public String getRequestPriceType() {
		return requestPriceType;
	}

	public void setRequestPriceType(String requestPriceType) {
		this.requestPriceType = requestPriceType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getWarehouseName() {
		return warehouseName;
	}

	public void setWarehouseName(String warehouseName) {
		this.warehouseName = warehouseName;
	}
}

/*
 * Carries the fields of one coded record as Strings, with one getter and one setter per field and
 * no parsing or checks.
 */
package com.yt.mianzhuang.model;

/**
 * Every value, including the date, net weight and moisture, is kept as text. Callers must parse
 * these themselves, and any format passes through unchanged. Unset fields read null.
 */
public class CodeInfo extends BaseModel {

	// 机构COT
	private String cotType;
	// 生产商
	private String companyProducer;
	// 生产日期
	private String produceDate;
	// 净重
	private String netWeight;
	// 湿度
	private String percentWet;
	// 种子类型等级
	private String seedLevel;
	// 仓号
	private String stackNo;
	// 生产线
	private String productLine;
	// 流水号
	private String serialNumber;

	public String getCotType() {
		return cotType;
	}

	public void setCotType(String cotType) {
		this.cotType = cotType;
	}

	public String getCompanyProducer() {
		return companyProducer;
	}

	public void setCompanyProducer(String companyProducer) {
		this.companyProducer = companyProducer;
	}

	public String getProduceDate() {
		return produceDate;
	}

	public void setProduceDate(String produceDate) {
		this.produceDate = produceDate;
	}

	/**
	 * Returns the raw text, so turning it into a number is left to the caller.
	 */
	public String getNetWeight() {
		return netWeight;
	}

	public void setNetWeight(String netWeight) {
		this.netWeight = netWeight;
	}

	public String getPercentWet() {
		return percentWet;
	}

	public void setPercentWet(String percentWet) {
		this.percentWet = percentWet;
	}

	public String getSeedLevel() {
		return seedLevel;
	}

	public void setSeedLevel(String seedLevel) {
		this.seedLevel = seedLevel;
	}

	public String getStackNo() {
		return stackNo;
	}

	public void setStackNo(String stackNo) {
		this.stackNo = stackNo;
	}

	public String getProductLine() {
		return productLine;
	}

	public void setProductLine(String productLine) {
		this.productLine = productLine;
	}

	/**
	 * Being a String, the serial number keeps leading zeros and any non-digit characters exactly
	 * as set.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

}

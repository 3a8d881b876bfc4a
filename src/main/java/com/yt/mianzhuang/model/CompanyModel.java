/*
 * Holds a company's type code, names, name spellings and identifiers as plain String properties,
 * each with a getter and a setter, and does no validation.
 */
package com.yt.mianzhuang.model;

/**
 * 公司信息模型
 */
public class CompanyModel extends BaseModel {

	// 0 公司；；1收购单位；2加工单位；3交储单位；4物流公司;5内部用户；6外部用户；
	private String businessObjectType;

	/**
	 * All fields read null until their setter is called.
	 */
	private String facilityName; // 公司名称
	private String facilityNamePYL; // 拼音
	private String facilityNamePYS; // 公司简称拼音
	private String facilityTypeId; // 公司类型Id
	private String facilityId; // 公司代码
	private String id;

	public String getBusinessObjectType() {
		return businessObjectType;
	}

	/**
	 * The type code is a String, so the codes listed above are matched as text. Nothing here
	 * rejects a value outside that list.
	 */
	public void setBusinessObjectType(String businessObjectType) {
		this.businessObjectType = businessObjectType;
	}

	public String getFacilityName() {
		return facilityName;
	}

	public void setFacilityName(String facilityName) {
		this.facilityName = facilityName;
	}

	public String getFacilityNamePYL() {
		return facilityNamePYL;
	}

	public void setFacilityNamePYL(String facilityNamePYL) {
		this.facilityNamePYL = facilityNamePYL;
	}

	public String getFacilityNamePYS() {
		return facilityNamePYS;
	}

	public void setFacilityNamePYS(String facilityNamePYS) {
		this.facilityNamePYS = facilityNamePYS;
	}

	public String getFacilityTypeId() {
		return facilityTypeId;
	}

	public void setFacilityTypeId(String facilityTypeId) {
		this.facilityTypeId = facilityTypeId;
	}

	public String getFacilityId() {
		return facilityId;
	}

	public void setFacilityId(String facilityId) {
		this.facilityId = facilityId;
	}

	public String getId() {
		return id;
	}

	/**
	 * id and facilityId are separate fields, and neither setter keeps them in step.
	 */
	public void setId(String id) {
		this.id = id;
	}

}

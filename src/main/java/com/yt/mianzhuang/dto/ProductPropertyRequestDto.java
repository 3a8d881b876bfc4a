/*
 * Mutable request bean that groups a party id, a list of BatchItemDto items and two lists of
 * FileDataCreationDto, with a getter and setter for each. The lists start empty rather than null,
 * but each setter replaces its list with whatever is passed.
 */
package com.yt.mianzhuang.dto;

import java.util.ArrayList;
import java.util.List;

public class ProductPropertyRequestDto {

	private String requestPartyId;
	/**
	 * Getters return this same list object, so callers can add items in place without the setter.
	 */
	private List<BatchItemDto> requestItemCreationList = new ArrayList<BatchItemDto>();

	/**
	 * Package-private, unlike the other fields, so classes in this package can reach these two
	 * lists without the accessors.
	 */
	List<FileDataCreationDto> batchFileList = new ArrayList<FileDataCreationDto>();
	List<FileDataCreationDto> certificationFileList = new ArrayList<FileDataCreationDto>();
	
	


	public String getRequestPartyId() {
		return requestPartyId;
	}

	public void setRequestPartyId(String requestPartyId) {
		this.requestPartyId = requestPartyId;
	}

	public List<FileDataCreationDto> getBatchFileList() {
		return batchFileList;
	}

	public void setBatchFileList(List<FileDataCreationDto> batchFileList) {
		this.batchFileList = batchFileList;
	}

	public List<FileDataCreationDto> getCertificationFileList() {
		return certificationFileList;
	}

	public void setCertificationFileList(
			List<FileDataCreationDto> certificationFileList) {
		this.certificationFileList = certificationFileList;
	}

	public List<BatchItemDto> getRequestItemCreationList() {
		return requestItemCreationList;
	}

	public void setRequestItemCreationList(
			List<BatchItemDto> requestItemCreationList) {
		this.requestItemCreationList = requestItemCreationList;
	}
}

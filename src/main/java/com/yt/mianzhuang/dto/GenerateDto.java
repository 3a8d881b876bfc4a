/*
 * Wraps a list of Areas entries, null until setAreas is called.
 */
package com.yt.mianzhuang.dto;

import java.util.List;

/**
 * 筛选条件中的产地列表。
 */
public class GenerateDto {

	private List<Areas> areas;

	public List<Areas> getAreas() {
		return areas;
	}

	public void setAreas(List<Areas> areas) {
		this.areas = areas;
	}
}

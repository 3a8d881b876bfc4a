/*
 * A named place with child area names; the child list starts empty and is changed in place through
 * getChildList.
 */
package com.yt.mianzhuang.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个产地及其下属地区。
 */
public class Areas {

	private String name;
	private List<String> childList = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getChildList() {
		return childList;
	}
}

/*
 * A file's type and path; the type has only a setter here, and the path has a getter and a setter.
 */
package com.yt.mianzhuang.dto;

/**
 * 申请中上传的一个文件，fileType 为 EXCEL 或 IMAGE。
 */
public class FileDataCreationDto {

	private String fileType;
	private String path;

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}

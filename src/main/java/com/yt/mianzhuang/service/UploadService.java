/*
 * Declares a single upload operation that takes an UploadFileModel; implementations decide how it
 * is carried out.
 */
package com.yt.mianzhuang.service;

import com.yt.mianzhuang.model.improvement.UploadFileModel;

/*
 * 文件上传
 * */
public interface UploadService {
	public void upload(UploadFileModel uploadFileModel);
}
